/*
 * Callback with one argument-free action method and no result.
 */
package unnamed;

@Deprecated
public interface SimpleListener {
    void onAction();
}
