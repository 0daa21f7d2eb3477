// Stand-in for the AerServ ad SDK's entry point: remembers the app id it was started with.
package com.aerserv.sdk;

import android.app.Activity;

public final class AerServSdk {
    static String appId;

    private AerServSdk() {
    }

    public static void init(Activity activity, String appId) {
        AerServSdk.appId = appId;
    }
}
