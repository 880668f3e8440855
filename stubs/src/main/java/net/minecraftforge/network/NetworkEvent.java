/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Network happenings; holds the context handed to message handlers. */
public class NetworkEvent extends Event {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkEvent.class);

    /**
     * What a handler knows about the message it handles: the direction it came and, on the
     * server, the player who sent it.
     */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Host-internal: a context for a message arriving this way; sender is null on a client. */
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /**
         * Runs the work on the receiving side's main thread, which is this thread, so it runs now.
         * If it throws, the error is logged and the returned future fails; the game goes on.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Error handling a {} message", direction, e);
                return CompletableFuture.failedFuture(e);
            }
        }

        /** The player who sent the message, or null for a message handled on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Marks the message as handled. */
        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
