/*
 * A single-method callback that does one command's work.
 */
package com.minonix.iportal.broadcast;

/**
 * Runs one kind of server command; registered in {@link CommandFactory} under the command's method.
 */
public interface CommandExecutor {
    /**
     * Receives the whole Command, so the executor reads its own params.
     */
    void execute(Command command);
}
