// Stands in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served by any Maven registry).
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, this declares no abstract methods.
 */
public abstract class Kit {
}
