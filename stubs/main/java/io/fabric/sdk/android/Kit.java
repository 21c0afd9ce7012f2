// Stand-in for the Fabric SDK's Kit (no registry serves it): the type Fabric.Builder.kits takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
