/*
 * Supplies ViewPager pages from an AdConfig: the page count and each page's asset come from the
 * config, and the CardHost creates and binds the views. Binding is deferred on a main-thread
 * handler and recorded by position in pendingRunnables, so destroyItem and cancelAll can withdraw
 * binds that have not run. Once cancelAll sets destroyed, any bind that still runs does nothing.
 * Removed views go to the host's recycler on a later main-looper turn.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

final class CardPagerAdapter extends PagerAdapter implements Listener
{
    private static final String TAG = CardPagerAdapter.class.getSimpleName();
    /**
     * One static handler on the main looper is shared by every adapter, so all binds and recycles
     * run on the UI thread.
     */
    private static Handler       handler = new Handler(Looper.getMainLooper());
    boolean destroyed;
    /**
     * Holds pending binds keyed by page position; each entry is removed when its bind runs.
     */
    SparseArray<Runnable> pendingRunnables;
    CardHost host;

    CardPagerAdapter(AdConfig adConfig, CardHost host)
    {
        pendingRunnables = new SparseArray<>();
        source = adConfig;
        this.host = host;
    }

    @Override
    public final int getItemPosition(Object object)
    {
        // Untagged views report the pager's POSITION_NONE, so they are rebuilt; tagged ones
        // keep their stored position.
        Object tag = object == null ? null : ((View) object).getTag();
        return tag == null || !(tag instanceof Integer) ? POSITION_NONE : ((Integer) tag).intValue();
    }

    @Override
    public final int getCount()
    {
        return source.getCardCount();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // Each page object is the view itself, because instantiateItem returns the view.
        return view.equals(object);
    }

    @TargetApi(21)
    @Override
    public final Object instantiateItem(final ViewGroup parent, final int position)
    {
        final ContainerAsset asset = source.getAsset(position);
        final ViewGroup view;
        // A position with no asset yields a null page object, which getItemPosition reports as
        // POSITION_NONE.
        if (asset == null)
        {
            view = null;
        }
        else
        {
            view = host.createView(parent, asset);
            // Binding is staggered by the page's distance from the current one.
            int delay = Math.abs(host.currentPosition - position);
            Runnable runnable = new Runnable()
            {
                @Override
                public final void run()
                {
                    if (!destroyed)
                    {
                        pendingRunnables.remove(position);
                        host.bindView(view, asset);
                    }
                }
            };
            pendingRunnables.put(position, runnable);
            handler.postDelayed(runnable, delay * 50);
            view.setLayoutParams(CardLayouts.getLayoutParams(asset, parent));
            // The position tag is what getItemPosition later returns for this view.
            view.setTag(Integer.valueOf(position));
            parent.addView(view);
        }
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, final int position, final Object object)
    {
        container.removeView((View)object);
        // A bind still waiting for this position is withdrawn, so the removed view is not bound.
        Runnable runnable = pendingRunnables.get(position);
        if (runnable != null)
        {
            handler.removeCallbacks(runnable);
            CardLayouts.class.getSimpleName();
        }
        // Recycling is posted, so it runs after this call returns rather than during the pager's
        // removal pass.
        handler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                host.viewRecycler.recycle((View)object);
            }
        });
    }

    @Override
    public final void cancelAll()
    {
        destroyed = true;
        int count = pendingRunnables.size();
        // Walks the map by index and cancels each pending bind, then empties the map.
        for (int i = 0; i < count; i++)
        {
            handler.removeCallbacks(pendingRunnables.get(pendingRunnables.keyAt(i)));
        }
        pendingRunnables.clear();
    }

    private final AdConfig source;
}
