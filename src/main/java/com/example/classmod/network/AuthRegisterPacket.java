/*
 * Sends a new password and its confirmation from client to server to register an account. Both
 * strings are written and read in the same order under the 128-character limit. handle passes them
 * to AuthManager.register on the server work queue and answers only the sender with an
 * AuthResultPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.AuthManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AuthRegisterPacket {
    private static final int MAX_PASSWORD_LENGTH = 128;
    private final String password;
    private final String confirmPassword;

    public AuthRegisterPacket(String password, String confirmPassword) {
        this.password = password == null ? "" : password;
        // Both fields fall back to "" on null, so encode can write them without checks.
        this.confirmPassword = confirmPassword == null ? "" : confirmPassword;
    }

    public static void encode(AuthRegisterPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.password, MAX_PASSWORD_LENGTH);
        buf.m_130072_(msg.confirmPassword, MAX_PASSWORD_LENGTH);
    }

    public static AuthRegisterPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read becomes the password and the
        // second the confirmation, matching the order used by encode.
        return new AuthRegisterPacket(buf.m_130136_(MAX_PASSWORD_LENGTH), buf.m_130136_(MAX_PASSWORD_LENGTH));
    }

    public static void handle(AuthRegisterPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Both strings go to AuthManager.register unchanged; this class does not compare them
            // itself.
            AuthManager.AuthResult result = AuthManager.register(player, msg.password, msg.confirmPassword);
            ModNetwork.sendToPlayer(
                    new AuthResultPacket(result.success(), AuthManager.isRegistered(player.m_20148_()), result.message().getString()),
                    player
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
