/*
 * Handles a player's class change request with a free-text reason on the server. After
 * authentication, it refuses if the player already has a pending request in
 * ClassChangeRequestManager. Otherwise it records a ClassChangeRequest holding the player's UUID,
 * display name, current class id and reason, and confirms to the sender. Every online player who
 * passes the m_20310_(2) check then gets both an AdminNotifyRequestPacket and a chat line naming
 * the requester.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.ClassChangeRequestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class RequestClassChangePacket {

    private final String reason;

    public RequestClassChangePacket(String reason) {
        this.reason = reason;
    }

    public static void encode(RequestClassChangePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.reason);
    }

    public static RequestClassChangePacket decode(FriendlyByteBuf buf) {
        return new RequestClassChangePacket(buf.m_130277_());
    }

    public static void handle(RequestClassChangePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }

            // One pending request per player. Checking before building means a second request
            // neither replaces nor duplicates the first.
            if (ClassChangeRequestManager.hasRequest(player.m_20148_())) {
                player.m_213846_(Component.m_237115_("classmod.request.already_pending"));
                return;
            }

            // Stays empty when the player has no class capability, so the request still records a
            // class id.
            String currentClassId = "";
            PlayerClassData classData = PlayerClassProvider.getPlayerClass(player).orElse(null);
            if (classData != null) {
                currentClassId = classData.getClassId();
            }

            ClassChangeRequest request = new ClassChangeRequest(
                    player.m_20148_(),
                    player.m_7755_().getString(),
                    currentClassId,
                    msg.reason
            );

            ClassChangeRequestManager.addRequest(request);

            player.m_213846_(Component.m_237115_("classmod.request.sent"));

            // Every online player is scanned, so the requester also gets the admin notice if they
            // pass the check themselves.
            PlayerList playerList = ServerLifecycleHooks.getCurrentServer().m_6846_();
            for (ServerPlayer admin : playerList.m_11314_()) {
                if (admin.m_20310_(2)) {
                    ModNetwork.sendToPlayer(new AdminNotifyRequestPacket(request), admin);
                    admin.m_213846_(Component.m_237110_("classmod.request.admin_notify", player.m_7755_().getString()));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
