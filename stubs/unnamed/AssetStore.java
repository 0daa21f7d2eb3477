// Stand-in for the InMobi SDK's asset cache: answers the cached file kept for a URL while that file exists.
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class AssetStore {
    private static Map<String, CachedFile> files;

    static synchronized void init() {
        if (files == null) {
            files = new HashMap<>();
        }
    }

    static synchronized void put(String url, String path) {
        init();
        files.put(url, new CachedFile(path));
    }

    static synchronized CachedFile getCachedFile(String url) {
        CachedFile file = files == null ? null : files.get(url);
        return file != null && new File(file.path).isFile() ? file : null;
    }
}
