// Stands in for the Velocity proxy API, which can't be had here.
package com.velocitypowered.api.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Has no elements here; Velocity's also sets a handler order.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
}
