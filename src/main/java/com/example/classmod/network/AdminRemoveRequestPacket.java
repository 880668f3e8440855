/*
 * Carries a player UUID from the server to a client, whose handle removes that player's
 * class-change request from the admin list.
 */
package com.example.classmod.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AdminRemoveRequestPacket {
    private final UUID playerId;

    public AdminRemoveRequestPacket(UUID playerId) {
        this.playerId = playerId;
    }

    /**
     * encode writes only the UUID, and decode reads it back the same way.
     */
    public static void encode(AdminRemoveRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
    }

    public static AdminRemoveRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminRemoveRequestPacket(buf.m_130259_());
    }

    public static void handle(AdminRemoveRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The removal is queued onto the main thread, and the packet is marked handled at once.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().removeAdminRequest(msg.playerId));
        ctx.get().setPacketHandled(true);
    }
}
