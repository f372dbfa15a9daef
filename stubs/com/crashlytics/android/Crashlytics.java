// Stands in for Fabric's Crashlytics kit, com.crashlytics.android.Crashlytics: no crash reports
// are sent; uncaught exceptions take their ordinary course.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
