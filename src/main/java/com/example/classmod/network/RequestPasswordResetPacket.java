/*
 * Carries a player's optional reason for a password reset from client to server, where the handler
 * files a PasswordResetRequest and alerts staff. The constructor trims the reason and turns null
 * into empty text, so encode, decode and handle never see null. On the server the handler checks,
 * in order, that the sender exists, that AuthManager requires authentication for them, that they
 * are registered, and that no request is already pending. Each failed check sends one translated
 * message and stops. Once the request is stored, the sender is told, and every online player
 * passing m_20310_(2) gets a notification packet and a chat line.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthManager;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.data.PasswordResetRequestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Пакет запроса на сброс пароля
 */
public class RequestPasswordResetPacket {
    /**
     * One cap is passed to both the write in encode and the read in decode, so both sides use the
     * same limit.
     */
    private static final int MAX_REASON_LENGTH = 160;
    
    private final String reason;
    
    public RequestPasswordResetPacket(String reason) {
        // A reason of only spaces trims to blank and is later swapped for the translated no-reason
        // text.
        this.reason = reason == null ? "" : reason.trim();
    }
    
    public static void encode(RequestPasswordResetPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.reason, MAX_REASON_LENGTH);
    }
    
    public static RequestPasswordResetPacket decode(FriendlyByteBuf buf) {
        return new RequestPasswordResetPacket(buf.m_130136_(MAX_REASON_LENGTH));
    }
    
    public static void handle(RequestPasswordResetPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and the request run later as queued work, while setPacketHandled below runs
        // at once.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            if (!AuthManager.isAuthenticationRequired(player)) {
                player.m_213846_(Component.m_237115_("classmod.auth.error.server_only"));
                return;
            }
            
            if (!AuthManager.isRegistered(player.m_20148_())) {
                player.m_213846_(Component.m_237115_("classmod.auth.error.not_registered"));
                return;
            }
            
            // Проверяем есть ли уже заявка
            if (PasswordResetRequestManager.hasRequest(player.m_20148_())) {
                player.m_213846_(Component.m_237115_("classmod.auth.reset.already_pending"));
                return;
            }
            
            // Создаём заявку
            String reason = msg.reason.isBlank() 
                ? Component.m_237115_("classmod.auth.reset.no_reason").getString() 
                : msg.reason;
            
            PasswordResetRequest request = new PasswordResetRequest(
                player.m_20148_(),
                player.m_7755_().getString(),
                reason
            );
            
            // The request is stored before anyone is notified, so a second packet from the same
            // player stops at the hasRequest check.
            PasswordResetRequestManager.addRequest(request);
            
            // Уведомляем игрока
            player.m_213846_(Component.m_237115_("classmod.auth.reset.request_sent"));
            
            // Уведомляем модераторов
            PlayerList playerList = ServerLifecycleHooks.getCurrentServer().m_6846_();
            // Every online player is scanned, and each one passing m_20310_(2) gets both a notify
            // packet and a chat message naming the requester.
            for (ServerPlayer admin : playerList.m_11314_()) {
                if (admin.m_20310_(2)) {
                    ModNetwork.sendToPlayer(new AdminNotifyPasswordResetRequestPacket(request), admin);
                    admin.m_213846_(Component.m_237110_(
                        "classmod.auth.reset.admin_notify",
                        request.getPlayerName()
                    ));
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
