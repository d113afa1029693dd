/*
 * Shared chat messages and checks for Evented's commands: fixed error texts, a usage message built
 * from the command definition, and checks on whether a target player exists and is visible to the
 * sender.
 */
package me.garrerio.evented;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Validator {
	public static final String PERMISSION = ChatColor.RED + "You do not have permission to acccess this command";
	public static final String PLAYER = ChatColor.RED + "That player is invalid.";
	public static final String ACTION = ChatColor.RED + "That action is invalid.";
	public static final String EVENT = ChatColor.RED + "That event is invalid.";

	public static String args(Command cmd) {
		// The "/<command>" placeholder in the usage text is replaced by the command's real name.
		return ChatColor.RED + cmd.getUsage().replace("/<command>", "/" + cmd.getName());
	}

	public static boolean canSee(CommandSender c, Player target) {
		// Only players can fail this check; console and other senders can see every target.
		if(c instanceof Player) {
			if(!((Player) c).canSee(target)) {
				return false;
			}
		}
		return true;
	}

	public static boolean invalid(CommandSender c, Player target) {
		// A missing player and a player hidden from the sender count as the same invalid target.
		if(target==null||!canSee(c, target)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAnyone(String str) {
		return str.equalsIgnoreCase("anyone");
	}
}
