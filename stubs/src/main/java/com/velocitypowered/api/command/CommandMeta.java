// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.command;

/**
 * A record with one alias, unlike Velocity's interface.
 */
public record CommandMeta(String alias) {
    public interface Builder {
        CommandMeta build();
    }
}
