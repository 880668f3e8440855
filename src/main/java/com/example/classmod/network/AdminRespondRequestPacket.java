/*
 * Carries an operator's approve-or-deny answer to a player's class change request, encoded as the
 * player's UUID followed by a boolean. handle queues its work and ignores senders that fail
 * NetworkSecurity.isAuthenticated or m_20310_(2). It removes the request from
 * ClassChangeRequestManager before acting on it. Approval wipes an online target's class
 * attributes and class id, syncs the emptied data and opens the class selection GUI for them,
 * while denial only notifies. Every path that gets past the lookup ends by telling the responding
 * admin alone to drop the entry.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.ClassChangeRequestManager;
import com.example.classmod.event.AttributeEventHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class AdminRespondRequestPacket {
    private final UUID playerId;
    private final boolean approved;

    public AdminRespondRequestPacket(UUID playerId, boolean approved) {
        this.playerId = playerId;
        this.approved = approved;
    }

    public static void encode(AdminRespondRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeBoolean(msg.approved);
    }

    public static AdminRespondRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminRespondRequestPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(AdminRespondRequestPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            // The request is removed before the target is checked. Approving for an offline player
            // therefore still consumes it: the admin gets player_offline, and a later attempt
            // finds nothing.
            ClassChangeRequest request = ClassChangeRequestManager.removeRequest(msg.playerId);
            if (request == null) {
                admin.m_213846_(Component.m_237115_("classmod.request.not_found"));
                return;
            }

            ServerPlayer target = ServerLifecycleHooks.getCurrentServer().m_6846_()
                    .m_11259_(msg.playerId);

            if (msg.approved) {
                if (target != null) {
                    // Reset the class and let the player pick a new one
                    PlayerClassProvider.getPlayerClass(target).ifPresent(data -> {
                        // Attributes are cleared while the old class id is still set, and only
                        // then is the id blanked. The sync packet is sent before the GUI packet,
                        // so the client receives the empty class first.
                        AttributeEventHandler.clearAllClassAttributes(target);
                        data.setClassId("");
                        ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), target);

                        // The extra true argument selects the createClientOpenPacket variant; the
                        // removal path in AdminSaveClassesPacket calls it without that flag.
                        ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(data, true),
                                target);
                    });
                    target.m_213846_(Component.m_237115_("classmod.request.approved"));
                    admin.m_213846_(
                            Component.m_237110_("classmod.request.admin_approved",
                                    request.getPlayerName()));
                } else {
                    admin.m_213846_(
                            Component.m_237110_("classmod.request.player_offline",
                                    request.getPlayerName()));
                }
            } else {
                if (target != null) {
                    target.m_213846_(Component.m_237115_("classmod.request.denied"));
                }
                admin.m_213846_(
                        Component.m_237110_("classmod.request.admin_denied",
                                request.getPlayerName()));
            }

            // Only this admin receives the removal packet. The password-reset response instead
            // notifies every online player passing m_20310_(2).
            ModNetwork.sendToPlayer(new AdminRemoveRequestPacket(msg.playerId), admin);
        });
        ctx.get().setPacketHandled(true);
    }
}
