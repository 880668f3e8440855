/*
 * Sends a login password from client to server and answers with an AuthResultPacket. encode and
 * decode share the 128-character limit, and handle runs on the server work queue. There it calls
 * AuthManager.login and replies only to the sender.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AuthLoginPacket {
    private static final int MAX_PASSWORD_LENGTH = 128;
    private final String password;

    public AuthLoginPacket(String password) {
        // null becomes "", so encode never has to write a null string.
        this.password = password == null ? "" : password;
    }

    public static void encode(AuthLoginPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.password, MAX_PASSWORD_LENGTH);
    }

    public static AuthLoginPacket decode(FriendlyByteBuf buf) {
        return new AuthLoginPacket(buf.m_130136_(MAX_PASSWORD_LENGTH));
    }

    public static void handle(AuthLoginPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no one to answer, so the packet is dropped.
            if (player == null) return;
            AuthManager.AuthResult result = AuthManager.login(player, msg.password);
            // The registered flag comes from a fresh AuthManager.isRegistered lookup made after
            // the login attempt, and the result message is flattened to plain text with getString.
            ModNetwork.sendToPlayer(
                    new AuthResultPacket(result.success(), AuthManager.isRegistered(player.m_20148_()), result.message().getString()),
                    player
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
