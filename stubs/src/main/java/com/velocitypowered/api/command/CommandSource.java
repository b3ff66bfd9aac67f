// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.command;

import net.kyori.adventure.text.Component;

public interface CommandSource {
    boolean hasPermission(String permission);

    void sendMessage(Component message);
}
