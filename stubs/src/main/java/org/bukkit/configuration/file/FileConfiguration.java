// Stand-in for the Bukkit API (not the real one): a config.yml read over the plugin's defaults.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private final Options options = new Options();

    public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public Options options() {
        return options;
    }

    public List<String> getStringList(String path) {
        Object list = values.containsKey(path) ? values.get(path) : defaults.get(path);
        List<String> strings = new ArrayList<>();
        // A non-list value gives an empty list here; Bukkit uses the default list.
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }

    public static class Options {
        /** Whether a save writes the defaults too: the stand-in never saves a loaded config, so it has no effect. */
        public Options copyDefaults(boolean copyDefaults) {
            return this;
        }
    }
}
