/*
 * Carries one PasswordResetRequest from the server to a client. There handle adds it on the main
 * thread to the admin request list held by ClientPacketAccessHolder.
 */
package com.example.classmod.network;

import com.example.classmod.data.PasswordResetRequest;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AdminNotifyPasswordResetRequestPacket {
    private final PasswordResetRequest request;

    public AdminNotifyPasswordResetRequestPacket(PasswordResetRequest request) {
        this.request = request;
    }

    /**
     * encode and decode hand the byte layout to PasswordResetRequest.toNetwork and fromNetwork, so
     * those two must write and read the same fields in the same order.
     */
    public static void encode(AdminNotifyPasswordResetRequestPacket msg, FriendlyByteBuf buf) {
        msg.request.toNetwork(buf);
    }

    public static AdminNotifyPasswordResetRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminNotifyPasswordResetRequestPacket(PasswordResetRequest.fromNetwork(buf));
    }

    public static void handle(AdminNotifyPasswordResetRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the list change to the main thread. The packet is marked handled
        // straight away.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().addPasswordResetAdminRequest(msg.request));
        ctx.get().setPacketHandled(true);
    }
}
