// Stand-in for the server's console sender (not the real one): an operator whose messages go to standard output.
package org.bukkit.craftbukkit.v1_9_R1.command;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class CraftConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /**
     * Ignores the call; the server's console throws UnsupportedOperationException instead.
     */
    @Override
    public void setOp(boolean op) {
    }

    @Override
    public void sendMessage(String message) {
        sendRawMessage(message);
    }

    public void sendRawMessage(String message) {
        System.out.println(ChatColor.stripColor(message));
    }
}
