// Stand-in for the InMobi SDK's RecyclerView card renderer: holds the cards and their host until cancelled.
package unnamed;

final class RecyclerRenderer implements Listener {
    AdConfig config;
    CardHost host;

    RecyclerRenderer(AdConfig config, CardHost host) {
        this.config = config;
        this.host = host;
    }

    @Override
    public void cancelAll() {
        config = null;
        host = null;
    }
}
