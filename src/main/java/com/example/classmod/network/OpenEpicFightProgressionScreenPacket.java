/*
 * Client-bound signal packet with no payload. On receipt it opens the Epic Fight progression menu
 * through the client access holder, but only when EpicFightCompat reports the mod as loaded.
 * Otherwise the packet is still marked handled and nothing happens.
 */
package com.example.classmod.network;

import com.example.classmod.compat.EpicFightCompat;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenEpicFightProgressionScreenPacket {

    public static void encode(OpenEpicFightProgressionScreenPacket msg, FriendlyByteBuf buf) {
    }

    public static OpenEpicFightProgressionScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenEpicFightProgressionScreenPacket();
    }

    public static void handle(OpenEpicFightProgressionScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (EpicFightCompat.isLoaded()) {
                ClientPacketAccessHolder.get().openEpicFightProgressionMenu();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
