/*
 * Maps an integer renderer type to a renderer: 0 gives a pager adapter, 1 a recycler-based
 * renderer, and any other value gives null.
 */
package unnamed;

final class RendererFactory {
	/**
	 * The factory method to create Ad renderers.
	 */
	public static Listener createRenderer(int rendererType, AdConfig config,
			CardHost adHost) {
		Listener renderer = null;
		switch (rendererType) {
		case 0:
			renderer = new CardPagerAdapter(config, adHost);
			break;

		case 1:
			try {
				renderer = new RecyclerRenderer(config, adHost);
			} catch (NoClassDefFoundError error) {
				Logger.log(Logger.LogLevel.ERROR, "InMobi", "Error rendering ad! RecyclerView not found. " +
				    "Please check if the recyclerview support library was included");
				EventBus.getInstance().post(new ErrorEvent(error));
			}
			break;
		}
		return renderer;
	}
}
