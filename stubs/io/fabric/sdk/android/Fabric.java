// Stand-in for the Fabric SDK, which no registry here serves: starting it with its kits does
// nothing, and nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
