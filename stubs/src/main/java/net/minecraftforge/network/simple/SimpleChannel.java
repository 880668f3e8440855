/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel of registered message types. Each message sent is written to bytes (its id, then its
 * encoder's output), read back by the decoder registered for that id, and handled on the side its
 * direction names. Client and server share this process: a message to the server is handled as
 * sent by the server player with the local player's UUID; a message to a player is handled on the
 * client if that player is the local player, and otherwise handed to UNDELIVERED.
 */
public class SimpleChannel {
    /** Host-internal: receives messages sent to players with no client here; null means drop them. */
    public static BiConsumer<ServerPlayer, Object> UNDELIVERED;

    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byId = new HashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();

    /** Host-internal: made by NetworkRegistry.newSimpleChannel. */
    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    /** Starts registering a message type under an id, for one direction. */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends a message from the local client to the server. */
    public void sendToServer(Object message) {
        Registration<?> registration = registration(message, NetworkDirection.PLAY_TO_SERVER);
        UUID local = localPlayerId();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = local == null || server == null ? null : server.m_6846_().m_11259_(local);
        if (sender == null) {
            throw new IllegalStateException("Not connected to a server: cannot send " + message.getClass().getName());
        }
        handle(transfer(registration, message), NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Sends a message from the server to the target's players. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        Registration<?> registration = registration(message, NetworkDirection.PLAY_TO_CLIENT);
        UUID local = localPlayerId();
        for (ServerPlayer player : target.players()) {
            Object received = transfer(registration, message);
            if (local != null && local.equals(player.m_20148_())) {
                Minecraft.m_91087_().receive(() -> handle(received, NetworkDirection.PLAY_TO_CLIENT, null));
            } else if (UNDELIVERED != null) {
                UNDELIVERED.accept(player, received);
            }
        }
    }

    @Override
    public String toString() {
        return "SimpleChannel[" + name + "]";
    }

    private Registration<?> registration(Object message, NetworkDirection direction) {
        Registration<?> registration = byType.get(message.getClass());
        if (registration == null) {
            throw new IllegalArgumentException("Message type not registered on " + name + ": "
                    + message.getClass().getName());
        }
        if (registration.direction != direction) {
            throw new IllegalArgumentException("Message type " + message.getClass().getName()
                    + " is registered for " + registration.direction + ", not " + direction);
        }
        return registration;
    }

    /** Writes the message to bytes and reads a new message back from them. */
    @SuppressWarnings("unchecked")
    private <M> Object transfer(Registration<M> registration, Object message) {
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.m_130130_(registration.id);
        registration.encoder.accept((M) message, out);
        byte[] bytes = new byte[out.readableBytes()];
        out.unwrap().readBytes(bytes);
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Registration<?> decoded = byId.get(in.m_130242_());
        return decoded.decoder.apply(in);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(Object message, NetworkDirection direction, ServerPlayer sender) {
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        Supplier<NetworkEvent.Context> supplier = () -> context;
        context.enqueueWork(() -> registration.handler.accept((M) message, supplier));
        context.setPacketHandled(true);
    }

    private static UUID localPlayerId() {
        Minecraft client = Minecraft.m_91087_();
        return client == null || client.f_91074_ == null ? null : client.f_91074_.m_20148_();
    }

    void add(Registration<?> registration) {
        Registration<?> taken = byId.get(registration.id);
        if (taken != null && taken.type != registration.type) {
            throw new IllegalArgumentException("Message id " + registration.id + " on " + name + " is already used by "
                    + taken.type.getName());
        }
        byId.put(registration.id, registration);
        byType.put(registration.type, registration);
    }

    /** One registered message type. */
    static final class Registration<M> {
        final Class<M> type;
        final int id;
        final NetworkDirection direction;
        final BiConsumer<M, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        Registration(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.type = type;
            this.id = id;
            this.direction = direction;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }
    }

    /** Collects a message type's encoder, decoder and handler; add() registers it. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        /** Writes a message's fields to the buffer. */
        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> value) {
            this.encoder = value;
            return this;
        }

        /** Reads a message from the buffer. */
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> value) {
            this.decoder = value;
            return this;
        }

        /** Handles a received message on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> value) {
            this.handler = value;
            return this;
        }

        /** Registers the message type on the channel. */
        public void add() {
            if (encoder == null || decoder == null || handler == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a handler");
            }
            channel.add(new Registration<>(type, id, direction, encoder, decoder, handler));
        }
    }
}
