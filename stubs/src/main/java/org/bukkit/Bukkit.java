// Stand-in for the Bukkit API and server (not the real ones): loads the plugin from its plugin.yml on the
// class path and reads console lines from standard input, ticking 20 times a second on the main thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R1.command.CraftConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final CommandSender console = new CraftConsoleCommandSender();
    private static final Map<UUID, Player> players = new HashMap<>();
    private static final List<Player> online = new ArrayList<>();
    private static final Map<String, Command> commands = new HashMap<>();
    private static JavaPlugin plugin;
    private static boolean stopping;

    public static void main(String[] args) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        load();
        // The tick after the one that reads "stop" still runs the tasks handed to it, then the server stops.
        while (true) {
            Thread.sleep(50);
            scheduler.tick().forEach(Bukkit::run);
            if (stopping) {
                return;
            }
            for (String line; !stopping && (line = lines.poll()) != null; ) {
                String command = line;
                run(() -> dispatchCommand(console, command));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"));
        Map<String, Map<String, Object>> listed = (Map<String, Map<String, Object>>) description.get("commands");
        listed.forEach((name, command) -> commands.put(name, new Command(name, (String) command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.enable((String) description.get("name"));
    }

    private static void run(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    /** Runs the line as the sender: a command of the plugin's, or one of the stand-in server's own. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command != null) {
            // A false from onCommand is returned here with nothing sent, unlike Bukkit, which
            // sends the command's usage from plugin.yml and still reports the line as handled.
            return plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        switch (words[0].toLowerCase()) {
            case "say":
                broadcastMessage("[" + sender.getName() + "] " + line.substring(4));
                break;
            case "join":
                Player joining = player(words[1]);
                online.add(joining);
                pluginManager.callEvent(new PlayerJoinEvent(joining));
                break;
            case "quit":
                Player quitting = getPlayer(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(quitting));
                online.remove(quitting);
                break;
            case "chat":
                getPlayer(words[1]).chat(line.split(" ", 3)[2]);
                break;
            case "op":
                player(words[1]).setOp(true);
                break;
            case "tab":
                // The typed line keeps its trailing space, which starts a new, empty word.
                String[] typed = line.split(" ", 3)[2].split(" ", -1);
                CommandSender typing = words[1].equalsIgnoreCase("console") ? console : getPlayer(words[1]);
                Command completed = commands.get(typed[0].toLowerCase());
                typing.sendMessage(String.valueOf(completed == null || typed.length < 2 ? new ArrayList<>()
                        : plugin.onTabComplete(typing, completed, typed[0], Arrays.copyOfRange(typed, 1, typed.length))));
                break;
            case "stop":
                stopping = true;
                break;
            default:
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
        }
        // Every line ends here with true, even an unknown command, unlike Bukkit, which answers
        // false after sending its unknown-command message.
        return true;
    }

    private static Player player(String name) {
        Player player = new Player(name);
        return players.computeIfAbsent(player.getUniqueId(), id -> player);
    }

    public static Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches here, unlike Bukkit, which also finds an
        // online player whose name starts with the given text.
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return player(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        // A UUID never seen gives null here, unlike Bukkit, which returns an offline player for
        // any UUID.
        return players.get(id);
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public static void broadcastMessage(String message) {
        console.sendMessage(message);
        online.forEach(p -> p.sendMessage(message));
    }
}
