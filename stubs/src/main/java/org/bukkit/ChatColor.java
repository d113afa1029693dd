// Stand-in for the Bukkit API (not the real one): the colours the plugin uses.
package org.bukkit;

public enum ChatColor {
    RED('c'), GREEN('a'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String text) {
        // Strips § with any following character; Bukkit strips only colour codes.
        return text.replaceAll("\u00a7.", "");
    }
}
