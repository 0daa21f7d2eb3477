// Stand-in for the AerServ ad SDK's banner settings: the placement to show.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final String placement;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }
}
