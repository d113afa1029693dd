/*
 * Bukkit plugin that runs configured commands when players join, leave, run commands or chat, and
 * provides the admin commands as, when, cancel, eventlist, if, do, wait and silent. Listener
 * methods feed each game event into EventQueue.run with named Variables, while onCommand builds,
 * lists and removes EventEntry rules, or dispatches commands directly. The static ignore list is
 * shared between chat() and the async chat handler so that chat sent by the plugin does not
 * re-trigger TALKS rules. onTabComplete suggests targets, enum names and the placeholders that
 * each event supplies.
 */
package me.garrerio.evented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.garrerio.evented.api.Action;
import me.garrerio.evented.api.Event;
import me.garrerio.evented.api.EventEntry;
import me.garrerio.evented.api.EventQueue;
import me.garrerio.evented.api.Variable;
import me.garrerio.evented.redirect.SilentSender;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Evented extends JavaPlugin implements Listener {
	// Players whose next chat message comes from chat() and must not fire TALKS events
	private static List<UUID> ignore = Collections.synchronizedList(new ArrayList<UUID>());

	@Override
	public void onEnable() {
		// Registering this class as its own listener is what lets the @EventHandler methods below
		// receive events.
		Bukkit.getPluginManager().registerEvents(this, this);

		getConfig().options().copyDefaults(true);
		saveDefaultConfig();

		// Startup commands run in a task that fires once the scheduler starts ticking, and each
		// one goes through EventEntry.getCommand before the console dispatches it.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
			for(String command : getConfig().getStringList("startup")) {
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), EventEntry.getCommand(command));
			}
		});
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		EventQueue.run(e.getPlayer(), Event.JOINS, new Variable("player", e.getPlayer().getName()));
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		EventQueue.run(e.getPlayer(), Event.LEAVES, new Variable("player", e.getPlayer().getName()));
	}

	@EventHandler
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		// Only the first token is reported as the cmd variable; for "/give Steve dirt" that is
		// "/give" before getCommand, and the arguments are dropped.
		String[] parts = e.getMessage().split(" ");
		parts[0] = EventEntry.getCommand(parts[0]);
		EventQueue.run(e.getPlayer(), Event.RUNS_COMMAND, new Variable("player", e.getPlayer().getName()),
				new Variable("cmd", parts[0]));
	}

	@EventHandler
	public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
		// A UUID placed here by chat() suppresses exactly one chat event from that player, and is
		// removed so that the next real message still fires TALKS.
		if(ignore.contains(e.getPlayer().getUniqueId())) {
			ignore.remove(e.getPlayer().getUniqueId());
			return;
		}

		// Rules are run in a sync task so that EventQueue.run executes on the main server thread,
		// not on the chat thread.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
			EventQueue.run(e.getPlayer(), Event.TALKS, new Variable("player", e.getPlayer().getName()),
					new Variable("msg", e.getMessage()));
		});
	}

	public static void chat(Player p, String msg) {
		// The UUID must be added before p.chat, because p.chat raises the chat event that checks
		// the list.
		ignore.add(p.getUniqueId());
		p.chat(msg);
	}

	@Override
	public boolean onCommand(CommandSender c, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("as")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			// Three arguments are needed: the target, the action and at least one word of text.
			if(args.length<3) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}
			CommandSender caster;
			if(args[0].equalsIgnoreCase("console")) {
				caster = Bukkit.getConsoleSender();
			} else {
				Player p = Bukkit.getPlayer(args[0]);
				if(Validator.invalid(c, p)) {
					c.sendMessage(Validator.PLAYER);
					return true;
				}
				caster = p;
			}

			// Every word from index 2 onwards is rejoined with single spaces, so "/as Steve say
			// hello world" gives the text "hello world".
			String text = "";
			for(int i = 2; i<args.length; i++) {
				text = text + " " + args[i];
			}
			text = text.trim();

			Action a = Action.getAction(args[1]);
			if(a==null) {
				c.sendMessage(Validator.ACTION);
				return true;
			}
			EventEntry.execute(a, text, caster, c, true);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("when")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<4) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}

			OfflinePlayer p = null;
			// Naming "anyone" in any letter case leaves p null, and that null target is what the
			// EventEntry receives for "anyone".
			if(!Validator.isAnyone(args[0])) {
				p = Bukkit.getOfflinePlayer(args[0]);
			}
			Event e = Event.getEvent(args[1]);
			if(e==null) {
				c.sendMessage(Validator.EVENT);
				return true;
			}
			Action a = Action.getAction(args[2]);
			if(a==null) {
				c.sendMessage(Validator.ACTION);
				return true;
			}

			// Every word from index 3 onwards becomes the stored command, so "/when anyone joins
			// run say hi %player%" stores "say hi %player%".
			String command = "";
			for(int i = 3; i<args.length; i++) {
				command = command + " " + args[i];
			}
			command = command.trim();
			int id = EventQueue.addEntry(new EventEntry(p, e, command, a, c));
			c.sendMessage(ChatColor.GREEN + "Added task to events with id " + ChatColor.GOLD + "#" + id);
			return true;
		}
		if(cmd.getName().equalsIgnoreCase("cancel")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<1) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}

			String num = args[0];
			// Both "#5" and "5" are accepted, matching the "#id" form printed by when and
			// eventlist.
			if(num.startsWith("#")) {
				num = num.substring(1);
			}

			int i;
			try {
				i = Integer.parseInt(num);
			} catch(NumberFormatException e) {
				c.sendMessage(ChatColor.RED + "That is not a valid number.");
				return true;
			}
			if(EventQueue.hasEntry(i)) {
				EventQueue.removeEntry(i);
				c.sendMessage(ChatColor.GREEN + "Removed entry " + ChatColor.GOLD + "#" + i);
			} else {
				c.sendMessage(ChatColor.RED + "Entry does not exist");
			}
		} else if(cmd.getName().equalsIgnoreCase("eventlist")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			c.sendMessage(ChatColor.GOLD + "--------- " + ChatColor.GREEN + "Events" + ChatColor.GOLD + " ---------");
			for(Integer i : EventQueue.IDs()) {
				EventEntry entry = EventQueue.get(i);
				c.sendMessage(ChatColor.GOLD + "#" + i + ChatColor.GREEN + ": " + "When " + ChatColor.GOLD

						+ entry.target() + ChatColor.GREEN + " " + entry.getEvent().getName() + " "

						+ entry.getSender().getName() + " will " + entry.getAction().getName() + " "

						+ entry.getCommandSlash());
			}
			c.sendMessage(ChatColor.GOLD + "---------- " + ChatColor.RED + "End" + ChatColor.GOLD + " -----------");
		} else if(cmd.getName().equalsIgnoreCase("if")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<4) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}
			String s1 = args[0];
			// The mode is lowercased so that the tab-completed "equalsIgnoreCase" matches the
			// "equalsignorecase" case.
			String mode = args[1].toLowerCase();
			String s2 = args[2];

			String command = "";
			for(int i = 3; i<args.length; i++) {
				command = command + " " + args[i];
			}
			command = EventEntry.getCommand(command.trim());

			boolean succeeded = false;
			switch(mode) {
				case "equals":
					succeeded = s1.equals(s2);
					break;
				case "equalsignorecase":
					succeeded = s1.equalsIgnoreCase(s2);
					break;
				// With an unknown mode, succeeded stays false, so the command is never dispatched.
				default:
					c.sendMessage(ChatColor.RED + "Invalid mode.");
			}

			if(succeeded) {
				Bukkit.dispatchCommand(c, command);
			}
		} else if(cmd.getName().equalsIgnoreCase("do")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<1) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}

			// Split the arguments into separate commands at each "and"
			ArrayList<String> commands = new ArrayList<String>();
			String current = "";
			for(int i = 0; i<args.length; i++) {
				String arg = args[i];
				// Leading, trailing or repeated "and" words create no empty commands, because
				// current is only flushed when non-empty; "/do say a and and say b" gives two
				// commands.
				if(arg.equalsIgnoreCase("and")) {
					if(!current.equals("")) {
						commands.add(current);
						current = "";
					}
				} else {
					current += " " + arg;
				}
			}
			if(!current.equals("")) {
				commands.add(current);
			}

			for(String cmnd : commands) {
				// Commands are dispatched in order, immediately, with the original sender.
				Bukkit.dispatchCommand(c, EventEntry.getCommand(cmnd.trim()));
			}

		} else if(cmd.getName().equalsIgnoreCase("wait")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<2) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}

			int i;
			String cmnd = "";
			try {
				// The delay is in server ticks, as Bukkit schedulers use them, so "/wait 20 say
				// hi" runs after 20 ticks.
				i = Integer.parseInt(args[0]);
				for(int j = 1; j<args.length; j++) {
					cmnd += " " + args[j];
				}
			} catch(NumberFormatException e) {
				c.sendMessage(ChatColor.RED + "That is not a valid number.");
				return true;
			}
			// The command is resolved before scheduling so that the lambda captures a final value.
			String command = EventEntry.getCommand(cmnd.trim());

			Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
				Bukkit.dispatchCommand(c, command);
			}, i);
		} else if(cmd.getName().equalsIgnoreCase("silent")) {
			if(!c.isOp()) {
				c.sendMessage(Validator.PERMISSION);
				return true;
			}
			if(args.length<1) {
				c.sendMessage(Validator.args(cmd));
				return true;
			}

			String cmnd = "";
			for(String arg : args) {
				cmnd += " " + arg;
			}

			// Every argument is part of the command here, and it is dispatched as a new
			// SilentSender instead of c.
			Bukkit.dispatchCommand(new SilentSender(), EventEntry.getCommand(cmnd.trim()));

		}
		// Returning true for every command keeps Bukkit from printing the usage text itself; usage
		// errors are reported through Validator.args instead.
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender c, Command cmd, String label, String[] args) {
		ArrayList<String> list = new ArrayList<String>();
		if(cmd.getName().equalsIgnoreCase("as")) {
			if(args.length==1) {
				targets(list, c);
				list.add("console");
			} else if(args.length==2) {
				addAllEnum(list, Action.values());
			}
		} else if(cmd.getName().equalsIgnoreCase("when")) {
			if(args.length==1) {
				targets(list, c);
				list.add("anyone");
			} else if(args.length==2) {
				addAllEnum(list, Event.values());
			} else if(args.length==3) {
				addAllEnum(list, Action.values());
			} else if(args.length>=4) {
				// From the fourth argument on, the placeholders offered depend on the event named
				// in the second argument, and they match the Variables each listener passes.
				Event e = Event.getEvent(args[1]);
				if(e==null) return list;

				switch(e) {
					case JOINS:
						list.add("%player%");
						break;
					case LEAVES:
						list.add("%player%");
						break;
					case RUNS_COMMAND:
						addAll(list, "%player%", "%cmd%");
						break;
					case TALKS:
						addAll(list, "%player%", "%msg%");
						break;
					default:
						break;
				}
			}
		} else if(cmd.getName().equalsIgnoreCase("if")) {
			if(args.length==2) {
				addAll(list, "equals", "equalsIgnoreCase");
			}
		}

		// Suggestions are kept when they start with the partly typed last argument, ignoring case;
		// an empty last argument returns the whole list.
		if(!args[args.length-1].equals("")) {
			ArrayList<String> matches = new ArrayList<String>();
			for(String str : list) {
				if(str.toLowerCase().startsWith(args[args.length-1].toLowerCase())) {
					matches.add(str);
				}
			}

			return matches;
		} else {
			return list;
		}
	}

	public void addAll(ArrayList<String> list, Object... items) {
		for(Object item : items) {
			list.add(String.valueOf(item));
		}
	}

	/**
	 * Enum constants are offered in lowercase string form, as typed by players.
	 */
	public void addAllEnum(ArrayList<String> list, Object[] items) {
		for(Object item : items) {
			list.add(String.valueOf(item).toLowerCase());
		}
	}

	public void targets(ArrayList<String> list, CommandSender c) {
		// Names come from EventEntry.getAll(c), so the players offered depend on that method for
		// the given sender.
		list.addAll(EventEntry.getAll(c).stream().map(p -> p.getName()).collect(Collectors.toList()));
	}
}
