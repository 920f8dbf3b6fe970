// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served): the base type of the kits
// handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
