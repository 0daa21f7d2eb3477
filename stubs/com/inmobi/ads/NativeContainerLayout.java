// Stand-in for the InMobi SDK's NativeContainerLayout: a plain frame layout.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeContainerLayout extends FrameLayout {
    public NativeContainerLayout(Context context) {
        super(context);
    }
}
