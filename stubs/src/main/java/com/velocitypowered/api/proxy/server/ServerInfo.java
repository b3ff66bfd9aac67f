// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.proxy.server;

/**
 * Only a name here; Velocity's ServerInfo is a class that also holds an address.
 */
public interface ServerInfo {
    String getName();
}
