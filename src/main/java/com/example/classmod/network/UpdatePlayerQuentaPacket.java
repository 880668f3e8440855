/*
 * Sends a player's quenta text to the server, sanitised when the packet is built and capped at
 * 2048 on the wire in both directions. On the server, handle ignores unauthenticated senders. It
 * stores the text in the player's class capability, syncs the capability back to that player and
 * sends a saved message.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UpdatePlayerQuentaPacket {
    private final String quenta;

    public UpdatePlayerQuentaPacket(String quenta) {
        // Sanitising in the constructor covers the client building the packet and decode on the
        // server, so the handler only ever sees text that has passed sanitizeQuenta.
        this.quenta = PlayerClassData.sanitizeQuenta(quenta);
    }

    public static void encode(UpdatePlayerQuentaPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.quenta, 2048);
    }

    public static UpdatePlayerQuentaPacket decode(FriendlyByteBuf buf) {
        return new UpdatePlayerQuentaPacket(buf.m_130136_(2048));
    }

    public static void handle(UpdatePlayerQuentaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }
            // With no class capability on the player, nothing is stored and no sync or message is
            // sent.
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                data.setQuenta(msg.quenta);
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                player.m_213846_(Component.m_237115_("classmod.quenta.saved"));
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
