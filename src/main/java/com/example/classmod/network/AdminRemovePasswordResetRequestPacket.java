/*
 * Carries a player UUID from the server to a client. There handle removes that player's
 * password-reset request from the admin list in ClientPacketAccessHolder.
 */
package com.example.classmod.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AdminRemovePasswordResetRequestPacket {
    private final UUID playerId;

    public AdminRemovePasswordResetRequestPacket(UUID playerId) {
        this.playerId = playerId;
    }

    /**
     * The UUID written by m_130077_ is read back by m_130259_ in decode. The two calls must stay
     * paired.
     */
    public static void encode(AdminRemovePasswordResetRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
    }

    public static AdminRemovePasswordResetRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminRemovePasswordResetRequestPacket(buf.m_130259_());
    }

    public static void handle(AdminRemovePasswordResetRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The removal runs on the main thread. An id with no matching request is passed through
        // just the same.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().removePasswordResetAdminRequest(msg.playerId));
        ctx.get().setPacketHandled(true);
    }
}
