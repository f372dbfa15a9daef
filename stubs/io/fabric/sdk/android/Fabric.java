// Stands in for Fabric's io.fabric.sdk.android.Fabric: holds the kits it was started with; the
// kits report nothing remote.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    /**
     * Starts Fabric once; later calls return the running instance, as the real Fabric does.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            // Unlike Fabric, the kits are only held here, never initialised.
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
