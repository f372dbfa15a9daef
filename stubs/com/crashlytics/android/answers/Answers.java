// Stands in for Fabric's Answers kit, com.crashlytics.android.answers.Answers: records nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
