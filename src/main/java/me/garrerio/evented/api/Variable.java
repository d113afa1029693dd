package me.garrerio.evented.api;

/**
 * Represents a %key% placeholder and its value for {@link EventEntry#convertVars}
 */
public class Variable
{
	private String key;
	private String value;

	/**
	 * Constructs a variable.
	 * <p/>
	 * @param key   Name between the percent signs.
	 * @param value Text that replaces the placeholder.
	 */
	public Variable(String key, String value)
	{
		// Null key or value is stored as given; nothing here checks either.
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
