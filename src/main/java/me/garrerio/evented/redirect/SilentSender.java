package me.garrerio.evented.redirect;

import org.bukkit.craftbukkit.v1_9_R1.command.CraftConsoleCommandSender;

/**
 * A console sender with a custom name that discards all messages sent to it.
 */
public class SilentSender extends CraftConsoleCommandSender
{
	private String name;

	public SilentSender(String name)
	{
		this.name = name;
	}

	public SilentSender()
	{
		// Uses "@" as the name when none is given.
		this("@");
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Both message methods are empty, so anything sent to this sender is dropped.
	 */
	@Override
	public void sendRawMessage(String str)
	{

	}

	@Override
	public void sendMessage(String str)
	{

	}
}
