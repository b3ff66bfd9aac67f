// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import java.util.Collection;
import java.util.Optional;

public interface ProxyServer {
    CommandManager getCommandManager();

    Optional<Player> getPlayer(String username);

    Optional<RegisteredServer> getServer(String name);

    Collection<Player> getAllPlayers();
}
