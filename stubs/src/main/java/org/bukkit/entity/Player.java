// Stand-in for the Bukkit API (not the real one): a player of the stand-in server, online or not.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID id;
    private boolean op;

    public Player(String name) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("to " + name + ": " + ChatColor.stripColor(message));
    }

    public boolean canSee(Player player) {
        return true;
    }

    /** Types the text as a client would: a text starting with "/" is a command. */
    public void chat(String text) {
        // Neither event can be cancelled or change the text here, unlike in Bukkit.
        if (text.startsWith("/")) {
            Bukkit.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(this, text));
            Bukkit.dispatchCommand(this, text.substring(1));
        } else {
            Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(this, text));
            Bukkit.broadcastMessage("<" + name + "> " + text);
        }
    }
}
