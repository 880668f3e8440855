/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted twice per game tick for each ticking thing: at its start and at its end. */
public class TickEvent extends Event {
    /** START or END of the tick. */
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** The part of a tick an event is posted for. */
    public enum Phase {
        START,
        END
    }

    /** Posted on the game bus around each tick of a player. */
    public static class PlayerTickEvent extends TickEvent {
        /** The ticking player. */
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
        }
    }

    /** Posted on the game bus around each client tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
