// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

public interface Player extends CommandSource {
    String getUsername();

    ConnectionRequestBuilder createConnectionRequest(RegisteredServer server);
}
