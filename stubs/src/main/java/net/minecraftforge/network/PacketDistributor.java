/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks the players a server message goes to. */
public final class PacketDistributor<T> {
    /** One player, given by a supplier read when the message is sent. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> List.of(player.get()));

    /** Every player connected to the running server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    });

    private final Function<Supplier<T>, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    /** A target for the given argument. */
    public PacketTarget with(Supplier<T> argument) {
        return new PacketTarget(() -> resolver.apply(argument));
    }

    /** A target for a distributor that takes no argument. */
    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(() -> null));
    }

    /** Where a message goes; the players are worked out when it is sent. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host-internal: the players the message goes to, worked out now. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
