// Stand-in for the InMobi SDK's card host: makes card pages, fills each with a view per child asset, reuses recycled pages.
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayDeque;

class CardHost {
    int currentPosition;
    final ViewRecycler viewRecycler = new ViewRecycler();

    ViewGroup createView(ViewGroup parent, ContainerAsset asset) {
        ViewGroup view = viewRecycler.views.poll();
        return view != null ? view : new FrameLayout(parent.getContext());
    }

    void bindView(ViewGroup view, ContainerAsset asset) {
        for (Asset child : asset) {
            View childView = new View(view.getContext());
            childView.setContentDescription(child.role);
            view.addView(childView);
        }
    }

    static final class ViewRecycler {
        final ArrayDeque<ViewGroup> views = new ArrayDeque<>();

        void recycle(View view) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
                views.push((ViewGroup) view);
            }
        }
    }
}
