// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.command;

public interface CommandManager {
    CommandMeta.Builder metaBuilder(String alias);

    /**
     * Takes only a SimpleCommand here, while Velocity accepts any Command.
     */
    void register(CommandMeta meta, SimpleCommand command);
}
