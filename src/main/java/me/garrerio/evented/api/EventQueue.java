package me.garrerio.evented.api;

import java.util.HashMap;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Manages the list of Evented entries. Also handles
 * calling of those entries.
 */
public class EventQueue
{
	private static HashMap<Integer, EventEntry> entries = new HashMap<>();

	/**
	 * Adds EventEntry to queue.
	 * <p/>
	 * @param e Entry.
	 * <p/>
	 * @return Returns the ID of the entry.
	 */
	public static int addEntry(EventEntry e)
	{
		int id;
		// Find the lowest free ID
		for(id = 0; entries.containsKey(id); id++)
		{

		}
		entries.put(id, e);
		return id;
	}

	public static Set<Integer> IDs()
	{
		// Live view of the keys. Removing a key from it also removes that entry.
		return entries.keySet();
	}

	public static EventEntry get(int id)
	{
		return entries.get(id);
	}

	public static void removeEntry(int id)
	{
		entries.remove(id);
	}

	public static boolean hasEntry(int id)
	{
		return entries.containsKey(id);
	}

	public static void run(Player target, Event event, Variable... variables)
	{
		for(EventEntry e : entries.values())
		{
			if(e.getEvent() == event)
			{
				if(e.isAnyone() || e.getTarget().getUniqueId().equals(target.getUniqueId()))
				{

					// Variables are applied to a copy. Nothing is reported back because
					// alertSuccess is false.
					e.convertVars(variables).execute(null, false);
				}
			}
		}
	}
}
