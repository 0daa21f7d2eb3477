/*
 * Creates a GIF asset by looking up its url in the AssetStore cache. If the url is cached, the
 * whole file is read and decoded into a Movie. A read or decode failure leaves movie null and
 * posts an ErrorEvent on the EventBus instead of throwing.
 */
package unnamed;

import android.graphics.Movie;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class GifAsset extends Asset
{

    GifAsset(String id, String name, Placement placement, String url, int index, JSONObject jsonObject)
    {
        this(id, name, placement, url, new LinkedList<AssetAction>(), index, jsonObject);
    }

    GifAsset(String id, String name, Placement placement, String url, List<AssetAction> assetActions, int index, JSONObject jsonObject) {
        super(id, name, AssetType.ASSET_TYPE_GIF, placement, assetActions);
        // The store is initialized before the cache lookup.
        AssetStore.init();

        CachedFile cachedFile = AssetStore.getCachedFile(url);
        // path is null when the url is not cached, and movie then stays unset.
        path = cachedFile == null?null:cachedFile.path;
        if (cachedFile != null) {
            try {
                File file = new File(cachedFile.path);
                // The buffer is sized to the file's length, cast to int.
                byte[] data = new byte[(int) file.length()];
                FileInputStream fileInputStream = new FileInputStream(file);
                int read = fileInputStream.read(data);
                fileInputStream.close();
                // Only the byte count returned by the single read call is decoded.
                movie = Movie.decodeByteArray(data, 0, read);
            } catch (Exception e) {
                new StringBuilder("Exception in decoding GIF : ").append(e.getMessage());
                movie = null;
                EventBus.getInstance().post(new ErrorEvent(e));
            }

        }
        // Index and JSON are kept only when a JSON object is given.
        if (jsonObject != null) {
            this.index = index;
            this.jsonObject = jsonObject;
        }
    }

    private static final String TAG = GifAsset.class.getSimpleName();
    Movie movie;
}
