/*
 * Sends a player's character profile from the client to the server: full name, character, age,
 * appearance and a short biography. The strings are written and read with matching limits of 64,
 * 80, 180 and 2048. On the server, handle drops packets from unauthenticated senders and stores
 * the profile in the player's class capability. It then either reports that the form is incomplete
 * or syncs the capability back to the player and confirms the save.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UpdateCharacterProfilePacket {
    private final String fullName;
    private final String character;
    private final int age;
    private final String appearanceDescription;
    private final String shortBiography;

    public UpdateCharacterProfilePacket(String fullName, String character, int age, String appearanceDescription, String shortBiography) {
        this.fullName = fullName == null ? "" : fullName;
        this.character = character == null ? "" : character;
        this.age = age;
        this.appearanceDescription = appearanceDescription == null ? "" : appearanceDescription;
        this.shortBiography = shortBiography == null ? "" : shortBiography;
    }

    public static void encode(UpdateCharacterProfilePacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.fullName, 64);
        buf.m_130072_(msg.character, 80);
        // A negative age is written as 0, so -5 arrives as 0 and the handler then raises it to 1.
        buf.m_130130_(Math.max(0, msg.age));
        buf.m_130072_(msg.appearanceDescription, 180);
        buf.m_130072_(msg.shortBiography, 2048);
    }

    public static UpdateCharacterProfilePacket decode(FriendlyByteBuf buf) {
        return new UpdateCharacterProfilePacket(
                buf.m_130136_(64),
                buf.m_130136_(80),
                buf.m_130242_(),
                buf.m_130136_(180),
                buf.m_130136_(2048));
    }

    public static void handle(UpdateCharacterProfilePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender is fetched inside the queued task, and the whole update runs on the server
        // thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) return;
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                // Age is kept within 1..120 before storing
                int clampedAge = Math.max(1, Math.min(120, msg.age));
                data.setCharacterProfile(msg.fullName, msg.character, clampedAge, msg.appearanceDescription, msg.shortBiography);
                // The profile has already been stored at this point, so an incomplete form stays
                // saved. Only the class data sync and the saved message are skipped.
                if (!data.hasCompleteCharacterProfile()) {
                    player.m_213846_(Component.m_237115_("classmod.profile.form_incomplete"));
                    return;
                }
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                player.m_213846_(Component.m_237115_("classmod.profile.form_saved"));
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
