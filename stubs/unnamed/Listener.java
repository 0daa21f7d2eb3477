// Stand-in for the InMobi SDK's renderer interface: a renderer can cancel its pending work.
package unnamed;

interface Listener {
    void cancelAll();
}
