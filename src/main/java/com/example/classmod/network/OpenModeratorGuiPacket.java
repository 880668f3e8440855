/*
 * Client-bound signal packet with no payload: encode writes nothing and decode builds a fresh
 * instance. Its handler asks the client access holder to open the moderator screen on the event's
 * work queue.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenModeratorGuiPacket {

    public static void encode(OpenModeratorGuiPacket msg, FriendlyByteBuf buf) {
    }

    public static OpenModeratorGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenModeratorGuiPacket();
    }

    public static void handle(OpenModeratorGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().openModeratorGui());
        ctx.get().setPacketHandled(true);
    }
}
