// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.command;

public interface SimpleCommand {
    void execute(Invocation invocation);

    /**
     * A record here; in Velocity, Invocation is an interface that also gives the alias used.
     */
    record Invocation(CommandSource source, String[] arguments) {
    }
}
