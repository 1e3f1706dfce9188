// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): a kit that does nothing.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
