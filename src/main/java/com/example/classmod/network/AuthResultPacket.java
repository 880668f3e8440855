/*
 * Server-to-client reply to a login or register attempt, carrying success, registered and a
 * message of at most 256 characters. handle passes the three values to the ClientPacketAccess
 * instance from ClientPacketAccessHolder.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AuthResultPacket {
    private static final int MAX_MESSAGE_LENGTH = 256;
    private final boolean success;
    private final boolean registered;
    private final String message;

    public AuthResultPacket(boolean success, boolean registered, String message) {
        this.success = success;
        this.registered = registered;
        // A null message becomes "" so encode can always write it.
        this.message = message == null ? "" : message;
    }

    public static void encode(AuthResultPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.success);
        buf.writeBoolean(msg.registered);
        buf.m_130072_(msg.message, MAX_MESSAGE_LENGTH);
    }

    public static AuthResultPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the two booleans are read in the same order
        // encode wrote them, followed by the message.
        return new AuthResultPacket(buf.readBoolean(), buf.readBoolean(), buf.m_130136_(MAX_MESSAGE_LENGTH));
    }

    public static void handle(AuthResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the call from the network thread to the client's main thread, where
        // screens can be updated.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().handleAuthResult(msg.success, msg.registered, msg.message));
        ctx.get().setPacketHandled(true);
    }
}
