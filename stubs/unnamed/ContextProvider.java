// Stand-in for the InMobi SDK's context provider: answers the application context the SDK was started with.
package unnamed;

import android.content.Context;

final class ContextProvider {
    private static Context context;

    static synchronized void setContext(Context context) {
        ContextProvider.context = context == null ? null : context.getApplicationContext();
    }

    static synchronized Context getContext() {
        return context;
    }
}
