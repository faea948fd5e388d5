/*
 * A single shared registry maps a Command's method string to its CommandExecutor in insertion
 * order; registering the same method again replaces the executor, and looking up an unregistered
 * one returns null.
 */
package com.minonix.iportal.broadcast;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandFactory {
	private Map<String, CommandExecutor> cmdList = new LinkedHashMap<String, CommandExecutor>();

	private static final CommandFactory INSTANCE = new CommandFactory();

	public static CommandFactory getInstance() {
		return INSTANCE;
	}

	public void registerCommand(Command cmd, CommandExecutor executor) {
		cmdList.put(cmd.getMethod(), executor);
	}

	public CommandExecutor getCommandExecutor(Command cmd) {
		return cmdList.get(cmd.getMethod());
	}
}
