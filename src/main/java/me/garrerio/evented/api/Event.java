package me.garrerio.evented.api;

import java.util.Arrays;

/**
 * Represents events for {@link EventEntry}
 */
public enum Event
{
	JOINS, LEAVES, RUNS_COMMAND, TALKS;

	/**
	 * Gets the event based on a string. Use helper methods to prevent
	 * a null return.
	 * <p/>
	 * @param input Inputed string.
	 * <p/>
	 * @return Returns an Event or null if non existant.
	 */
	public static Event getEvent(String input)
	{
		try
		{
			// Matching ignores case. Unknown names give null, and a null input throws
			// NullPointerException.
			return Event.valueOf(input.toUpperCase());
		} catch(IllegalArgumentException e)
		{
			return null;
		}

	}

	/**
	 * Gets whether or not the input string is valid.
	 * <p/>
	 * @param field Inputed string.
	 * <p/>
	 * @return Returns true if String is a valid Event.
	 */
	public static boolean hasValue(String field)
	{
		return Arrays.stream(Event.values()).anyMatch((v) -> v.name().equalsIgnoreCase(field));
	}

	public String getName()
	{
		// Lowercase form of the constant, e.g. RUNS_COMMAND becomes "runs_command".
		return name().toLowerCase();
	}
}
