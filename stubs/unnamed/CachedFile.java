// Stand-in for the InMobi SDK's cached file: where a downloaded asset lies.
package unnamed;

final class CachedFile {
    final String path;

    CachedFile(String path) {
        this.path = path;
    }
}
