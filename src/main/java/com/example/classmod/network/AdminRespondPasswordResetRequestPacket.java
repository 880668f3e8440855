/*
 * Carries an operator's verdict on a pending password reset from client to server as a UUID plus
 * an approved flag, which encode writes and decode reads back in the same order. On the server,
 * handle queues its work through enqueueWork. That work drops the packet unless the sender passes
 * NetworkSecurity.isAuthenticated and m_20310_(2), then takes the request out of
 * PasswordResetRequestManager. It then resets the account through AuthManager or declines, and
 * reports the outcome to the admin and to the target if online. Finally it sends every online
 * player who passes m_20310_(2) a packet to drop the request.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthManager;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.data.PasswordResetRequestManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class AdminRespondPasswordResetRequestPacket {
    private final UUID playerId;
    private final boolean approved;

    public AdminRespondPasswordResetRequestPacket(UUID playerId, boolean approved) {
        this.playerId = playerId;
        this.approved = approved;
    }

    /**
     * Field order must match decode: the UUID first, then the boolean.
     */
    public static void encode(AdminRespondPasswordResetRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeBoolean(msg.approved);
    }

    public static AdminRespondPasswordResetRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminRespondPasswordResetRequestPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(AdminRespondPasswordResetRequestPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // Both checks run before removeRequest, so a rejected sender leaves the pending
            // request in place.
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            // Removing the request before acting means a later response for the same player gets
            // null here and only receives the not_found component.
            PasswordResetRequest request = PasswordResetRequestManager.removeRequest(msg.playerId);
            if (request == null) {
                admin.m_213846_(Component.m_237115_("classmod.auth.reset.not_found"));
                return;
            }

            // The target may be offline. In that case this lookup gives null, and each branch
            // checks for it before notifying.
            ServerPlayer target = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(msg.playerId);

            if (msg.approved) {
                // The request is already removed whatever this returns. A false result only
                // changes the message and does not put the request back.
                boolean success = AuthManager.resetAccountByAdmin(msg.playerId);
                if (!success) {
                    admin.m_213846_(
                            Component.m_237110_("classmod.auth.reset.not_registered_anymore",
                                    request.getPlayerName()));
                } else {
                    admin.m_213846_(
                            Component.m_237110_("classmod.auth.reset.admin_approved",
                                    request.getPlayerName()));
                    if (target != null) {
                        // Reruns handlePlayerJoin on an online target after the reset, so they
                        // pass through the join handling again without reconnecting.
                        AuthManager.handlePlayerJoin(target);
                        target.m_213846_(
                                Component.m_237115_("classmod.auth.reset.approved_player"));
                    }
                }
            } else {
                admin.m_213846_(
                        Component.m_237110_("classmod.auth.reset.admin_denied",
                                request.getPlayerName()));
                if (target != null) {
                    target.m_213846_(
                            Component.m_237115_("classmod.auth.reset.denied_player"));
                }
            }

            // Remove the handled request from every online operator's list
            PlayerList playerList = ServerLifecycleHooks.getCurrentServer().m_6846_();
            // Reached after approvals, failed resets and denials alike, so every qualifying online
            // player is told to drop the entry whatever the outcome; the not_found path returned
            // earlier and sends nothing.
            for (ServerPlayer player : playerList.m_11314_()) {
                if (player.m_20310_(2)) {
                    ModNetwork.sendToPlayer(new AdminRemovePasswordResetRequestPacket(msg.playerId),
                            player);
                }
            }
        });
        // Marked handled at once; the queued lambda runs later, so the result of the checks above
        // is not known at this point.
        ctx.get().setPacketHandled(true);
    }
}
