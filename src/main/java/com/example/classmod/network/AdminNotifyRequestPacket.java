/*
 * Carries one ClassChangeRequest from the server to a client, whose handle adds it to the admin
 * request list via ClientPacketAccessHolder.
 */
package com.example.classmod.network;

import com.example.classmod.data.ClassChangeRequest;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AdminNotifyRequestPacket {
    private final ClassChangeRequest request;

    public AdminNotifyRequestPacket(ClassChangeRequest request) {
        this.request = request;
    }

    /**
     * The wire format lives in ClassChangeRequest.toNetwork and fromNetwork, and those two must
     * stay matched.
     */
    public static void encode(AdminNotifyRequestPacket msg, FriendlyByteBuf buf) {
        msg.request.toNetwork(buf);
    }

    public static AdminNotifyRequestPacket decode(FriendlyByteBuf buf) {
        return new AdminNotifyRequestPacket(ClassChangeRequest.fromNetwork(buf));
    }

    public static void handle(AdminNotifyRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The add runs later on the main thread. setPacketHandled is called at once.
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().addAdminRequest(msg.request));
        ctx.get().setPacketHandled(true);
    }
}
