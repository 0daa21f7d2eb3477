// Stand-in for the InMobi SDK's config provider: holds one config per ad type, made on first ask.
package unnamed;

import java.util.HashMap;
import java.util.Map;

final class ConfigProvider {
    private static final Map<String, Config> configs = new HashMap<>();

    static synchronized Config getConfig(String adType) {
        Config config = configs.get(adType);
        if (config == null) {
            config = new Config();
            configs.put(adType, config);
        }
        return config;
    }
}
