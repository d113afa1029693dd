// Stand-in for the Bukkit API (not the real one): a plugin with its data folder plugins/<name>/ and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private File configFile;
    private FileConfiguration config;

    /** Called by the stand-in server once it has created the plugin from its plugin.yml. */
    public final void enable(String name) {
        configFile = new File(new File("plugins", name), "config.yml");
        onEnable();
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
                config = new FileConfiguration(configFile.exists() ? load(Files.newInputStream(configFile.toPath())) : new HashMap<>(), load(defaults));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /** Writes the plugin's own config.yml to its data folder when none is there. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
                configFile.getParentFile().mkdirs();
                Files.copy(defaults, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Map<String, Object> load(InputStream in) throws IOException {
        try (InputStream stream = in) {
            Map<String, Object> map = new Yaml().load(stream);
            return map == null ? new HashMap<>() : map;
        }
    }
}
