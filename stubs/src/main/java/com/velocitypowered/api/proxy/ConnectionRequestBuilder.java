// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.proxy;

import java.util.concurrent.CompletableFuture;

public interface ConnectionRequestBuilder {
    CompletableFuture<Result> connect();

    /**
     * Only success is exposed; Velocity's result also carries a status and a reason.
     */
    interface Result {
        boolean isSuccessful();
    }
}
