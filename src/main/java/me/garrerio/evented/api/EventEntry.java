package me.garrerio.evented.api;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.garrerio.evented.Evented;
import me.garrerio.evented.Validator;
import me.garrerio.evented.redirect.SilentSender;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * This abstracts Evented entries. Dispatching them is relatively simple.
 * These are designed to be immutable, however you can create a new entry
 * via {@link #convertVars}.
 */
public class EventEntry
{
	/**
	 * A null target means the entry fires for any player.
	 */
	private UUID target;
	/**
	 * A null sender means the entry runs as the console. Only player senders are stored, by UUID.
	 */
	private UUID sender;
	private Event event;
	private String command;
	private Action action;

	/**
	 * Constructs Evented event. Parameters can be null, except for input.
	 * <p/>
	 * @param target Subject of event, use null for anyone
	 * @param event  Event
	 * @param input  Inputed code. Depends on the action is method will return a command or message.
	 * @param action Action. Refers to what you want this entry to do
	 * @param sender Sender of the event, use null for console
	 */
	public EventEntry(OfflinePlayer target, Event event, String input, Action action, CommandSender sender)
	{
		if(target != null)
		{
			this.target = target.getUniqueId();
		}
		this.event = event;
		this.command = input;
		this.action = action;
		// Non-player senders, such as the console or command blocks, are stored as null and later
		// run as the console.
		if(sender instanceof Player)
		{
			this.sender = ((Player) sender).getUniqueId();
		} else
		{
			this.sender = null;
		}
	}

	/**
	 * Constructs Evented event.
	 * <p/>
	 * @param e       Previous entry.
	 * @param command New command or message.
	 */
	public EventEntry(EventEntry e, String command)
	{
		this.target = e.target;
		this.event = e.event;
		this.action = e.action;
		this.sender = e.sender;
		this.command = command;
	}

	/**
	 * Replaces all %VARIABLES% with their appropriate value.
	 * <p/>
	 * @param variables Variables to replace.
	 * <p/>
	 * @return Returns a new Evented entry with the appropriate values.
	 */
	public EventEntry convertVars(Variable... variables)
	{
		String command = this.command;
		for(Variable var : variables)
		{

			// Variables are replaced in order, so a value containing another %key% can be replaced
			// by a later variable. For example, "hi %player%" with player=Steve becomes "hi
			// Steve".
			command = command.replace("%" + var.getKey() + "%", var.getValue());
		}
		// Returns a copy and leaves this entry's command unchanged.
		return new EventEntry(this, command);
	}

	/**
	 * Gets the name of the target, or "anyone" if there is no target.
	 */
	public String target()
	{
		if(target != null)
		{
			return Bukkit.getOfflinePlayer(target).getName();
		}
		return "anyone";
	}

	public OfflinePlayer getTarget()
	{
		return Bukkit.getOfflinePlayer(target);
	}

	/**
	 * Get a list of targets based on sender permissions.
	 * <p/>
	 * @return Returns a list of online players related to target
	 */
	public static List<Player> getAll(CommandSender c)
	{
		return Bukkit.getOnlinePlayers().stream().filter((p) -> Validator.canSee(c, p)).collect(Collectors.toList());
	}

	/**
	 * Gets the sender. Falls back to a silent sender if the player is offline,
	 * or the console if there is no sender.
	 * <p/>
	 * @return Returns the sender.
	 */
	public CommandSender getSender()
	{
		if(sender != null)
		{
			// An offline player is replaced by a SilentSender with their last known name, so any
			// output is discarded.
			CommandSender player = Bukkit.getPlayer(sender);
			if(player == null)
			{
				player = new SilentSender(Bukkit.getOfflinePlayer(sender).getName());
			}
			return player;
		}
		return Bukkit.getConsoleSender();
	}

	public Event getEvent()
	{
		return event;
	}

	/**
	 * Executes the event
	 * <p/>
	 * @param output       the output sender
	 * @param alertSuccess whether or not to alert of successful execution
	 */
	public void execute(CommandSender output, boolean alertSuccess)
	{
		execute(action, command, getSender(), output, alertSuccess);
	}

	/**
	 * Returns whether or not the target is anyone.
	 */
	public boolean isAnyone()
	{
		if(target == null) return true;
		return false;
	}

	public static void execute(Action action, String command, CommandSender sender, CommandSender output, boolean alertSuccess)
	{
		// A null output falls back to the console so the success message still has somewhere to
		// go.
		if(output == null) output = Bukkit.getConsoleSender();

		Player p = null;
		if(sender instanceof Player)
		{
			p = (Player) sender;
		}

		switch(action)
		{
			case SAY:
			{
				if(p != null)
				{
					Evented.chat(p, command);
				} else
				{
					// Non-player senders broadcast the text with their name in front, e.g. "[name]
					// hello".
					Bukkit.broadcastMessage("[" + sender.getName() + "] " + command);

				}
				if(alertSuccess) output.sendMessage(ChatColor.GREEN + "Successful!");
				break;
			}

			case RUN:
			{
				handleRunCase(output, command, sender, alertSuccess);
				break;
			}

		}
	}

	private static void handleRunCase(CommandSender output, String command, CommandSender sender, boolean alertSuccess)
	{
		String text = getCommand(command);

		// Op state is read first, so senders who are already op are never de-opped afterwards.
		boolean op = sender.isOp();
		if(op)
		{
			Bukkit.dispatchCommand(sender, text);
		} else
		{
			// Temporarily grant op so the command can run regardless of permissions
			try
			{
				sender.setOp(true);
				Bukkit.dispatchCommand(sender, text);
			} catch(Throwable e)
			{
				// A failed dispatch is printed and the success alert is skipped.
				e.printStackTrace();
				return;
			} finally
			{
				// Runs on both success and failure, putting a non-op sender back to non-op.
				sender.setOp(false);
			}
		}
		if(alertSuccess) output.sendMessage(ChatColor.GREEN + "Successful!");

	}

	public String getInput()
	{
		return command;
	}

	/**
	 * Gets the command. Strips a leading slash.
	 */
	public String getCommand()
	{
		return getCommand(command);
	}

	/**
	 * Gets the command, and formats how it would be as ran as a command.
	 * <p/>
	 * @return Formatted command.
	 */
	public String getCommandSlash()
	{
		// Commands are shown with one leading slash, e.g. "say hi" becomes "/say hi". Messages are
		// shown in quotes.
		return (isCommand() ? getCommandSlash(command) : ('"' + command + '"'));
	}

	public Action getAction()
	{
		return action;
	}

	/**
	 * Depending on the action, this can check if
	 * the event is to run a command.
	 * <p/>
	 * @return Returns true if the event represents a command.
	 */
	public boolean isCommand()
	{
		if(action == Action.RUN)
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if EventEntry are the same. Used internally
	 * for removal.
	 * <p/>
	 * @param o Object.
	 * <p/>
	 * @return Returns true if the objects are the same.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof EventEntry)
		{
			EventEntry e = (EventEntry) o;
			// Only event and command are compared. Target, action and sender are ignored.
			if(event == e.event && command.equals(e.command)) return true;
			return false;
		}
		if(o == this) return true;
		return false;
	}

	public static String getCommand(String cmd)
	{
		// Only one leading slash is removed, so "//warp" becomes "/warp".
		if(cmd.startsWith("/")) cmd = cmd.substring(1);
		return cmd;
	}

	public static String getCommandSlash(String cmd)
	{
		String command = getCommand(cmd);
		return ('/' + command);
	}
}
