/*
 * Carries a single registered flag to the client, where handle queues a call that opens the
 * authentication screen through the holder's access object. encode and decode write and read that
 * one boolean.
 */
package com.example.classmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenAuthScreenPacket {
   /**
    * Passed unchanged to openAuthScreen; what the screen does with it depends on the active
    * implementation.
    */
   private final boolean registered;

   public OpenAuthScreenPacket(boolean registered) {
      this.registered = registered;
   }

   public static void encode(OpenAuthScreenPacket msg, FriendlyByteBuf buf) {
      buf.writeBoolean(msg.registered);
   }

   public static OpenAuthScreenPacket decode(FriendlyByteBuf buf) {
      return new OpenAuthScreenPacket(buf.readBoolean());
   }

   public static void handle(OpenAuthScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
      ctx.get().enqueueWork(() -> {
         ClientPacketAccessHolder.get().openAuthScreen(msg.registered);
      });
      ctx.get().setPacketHandled(true);
   }
}
