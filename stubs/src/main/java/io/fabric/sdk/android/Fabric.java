// Stand-in for Fabric: starts the given kits. Fabric's services are not reachable here, so it only
// logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName() + " (not started: no Fabric service)");
        }
        return new Fabric();
    }
}
