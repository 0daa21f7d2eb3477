// Stand-in for the InMobi SDK's ad unit: loading hands its listener a response carrying the unit.
package unnamed;

import android.content.Context;

import java.util.Map;

final class AdUnit {
    final Context context;
    final AdRequest request;
    final Object owner;
    final int kind;
    String keywords;
    Map<String, String> extras;
    boolean preload;
    AdResponse.AdResponseListener listener;
    boolean loaded;

    private AdUnit(Context context, AdRequest request, Object owner, int kind) {
        this.context = context;
        this.request = request;
        this.owner = owner;
        this.kind = kind;
    }

    void load(boolean preload) {
        this.preload = preload;
        loaded = true;
        if (listener != null) {
            listener.onAdResponse(new AdResponse(this));
        }
    }

    static final class Factory {
        static AdUnit create(Context context, AdRequest request, Object owner, int kind) {
            return new AdUnit(context, request, owner, kind);
        }
    }
}
