/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** A bus that delivers posted events to the listeners registered for their type. */
public interface IEventBus {
    /**
     * Registers the @SubscribeEvent methods of the target: its static methods if the target is a
     * Class, its instance methods otherwise.
     */
    void register(Object target);

    /** Adds a listener at normal priority; the event type is the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /**
     * Delivers the event to every matching listener in priority order and returns whether it
     * ended up cancelled.
     */
    boolean post(Event event);
}
