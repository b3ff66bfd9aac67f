// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every element is required here; in Velocity all but id have defaults.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Plugin {
    String id();

    String name();

    String version();

    String description();

    String[] authors();
}
