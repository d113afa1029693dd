package me.garrerio.evented.api;

import java.util.Arrays;

/**
 * Represents actions for {@link EventEntry}
 */
public enum Action
{
	/**
	 * Makes the specified <code>target</code> say something
	 * in the main chat channel.
	 */
	SAY,

	/**
	 * Makes the specific <code>target</code> run that command.
	 */
	RUN;

	/**
	 * Gets an Action based on input string. Use helper
	 * methods to prevent getting an null instance.
	 * <p/>
	 * @param input Inputs string.
	 * <p/>
	 * @return Returns either an action, or null if non existant.
	 */
	public static Action getAction(String input)
	{
		// Matching ignores case. A null input throws NullPointerException because it is not caught
		// here.
		try
		{
			return Action.valueOf(input.toUpperCase());
		} catch(IllegalArgumentException e)
		{
			// Unknown names return null instead of throwing. Call hasValue first to avoid handling
			// null.
			return null;
		}

	}

	/**
	 * Gets whether or not the input string is valid.
	 * <p/>
	 * @param field Inputed string
	 * <p/>
	 * @return Returns true if String is a valid action.
	 */
	public static boolean hasValue(String field)
	{
		return Arrays.stream(Action.values()).anyMatch((v) -> v.name().equalsIgnoreCase(field));
	}

	/**
	 * Gets the name of the Action
	 * <p/>
	 * @return Returns the name of the action.
	 */
	public String getName()
	{
		return name().toLowerCase();
	}
}
