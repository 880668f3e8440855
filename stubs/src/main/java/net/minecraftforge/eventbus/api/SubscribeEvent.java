/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method as a listener for the event type of its parameter. Instance methods
 * are found by registering an object, static methods by registering a class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /** Listeners with a higher priority run first. */
    EventPriority priority() default EventPriority.NORMAL;

    /** If true the listener also runs for events an earlier listener has cancelled. */
    boolean receiveCanceled() default false;
}
