// Stand-in for the Fabric SDK (no registry serves it): with() only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static final String TAG = "Fabric";

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        Log.i(TAG, "Stand-in Fabric started with kits " + Arrays.toString(fabric.kits));
        return fabric;
    }

    public static class Builder {

        private Kit[] kits = new Kit[0];

        /**
         * Ignores context; the real Builder rejects null.
         */
        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
