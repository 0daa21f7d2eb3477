/*
 * Holds a container asset's children in an array together with a separate count, and exposes them
 * by index, by iteration and through role checks. Both getChild and the iterator read only the
 * first childCount slots, so that count, not the array length, decides which children exist.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ContainerAsset extends Asset implements Iterable<Asset>
{
    public ContainerAsset(String id, String name, Placement placement, int index, final JSONObject jsonObject, int maxChildren)
    {
        // Delegates to the full constructor with a new, empty action list.
        this(id, name, placement, new LinkedList<AssetAction>(), index, jsonObject, maxChildren);
    }

    public ContainerAsset(String id, String name, Placement placement, List<AssetAction> assetActions, int index,
                          final JSONObject jsonObject, int maxChildren)
    {
        super(id, name, AssetType.ASSET_TYPE_CONTAINER, placement, assetActions);
        this.jsonObject = jsonObject;
        // Starts with a one-slot array and a count of zero, so a new container reports no
        // children.
        children = new Asset[1];
        this.index = index;
        childCount = 0;
        this.maxChildren = maxChildren;
    }

    public final Asset getChild(int index)
    {
        // An out-of-range index returns null instead of throwing; with childCount 0, every index
        // gives null.
        if (index < 0 || index >= childCount)
        {
            return null;
        }

        return children[index];
    }

    public final boolean isRoot()
    {
        // The match ignores case, and a null role gives false.
        return "root".equalsIgnoreCase(role);
    }

    public final boolean isCardScrollable()
    {
        return "card_scrollable".equalsIgnoreCase(role);
    }

    @Override
    public final Iterator<Asset> iterator()
    {
        return new ChildIterator();
    }

    Asset children[];
    long   sequence;
    int maxChildren;
    int   childCount;

    /**
     * Each iterator keeps its own cursor starting at 0, and remove is not supported.
     */
    final class ChildIterator implements Iterator
    {
        @Override
        public final boolean hasNext()
        {
            return index < childCount;
        }

        @Override
        public final Object next()
        {
            return children[index++];
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        private int index;

    }

    {
        // This instance initializer runs before the constructor body, so sequence starts at 0.
        sequence = 0L;
    }
}
