/*
 * Lets a client choose a race. The requested id is normalized, and the server accepts it only when
 * race selection is enabled and the id appears in RaceSettingsManager.getRaceIds(). On success,
 * the id is stored in the player's class capability and the updated class data is synced back to
 * that player.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.RaceSettingsManager;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetPlayerRacePacket {
    private final String raceId;

    public SetPlayerRacePacket(String raceId) {
        // Normalizing in the constructor means both a locally built packet and a decoded one hold
        // the cleaned id.
        this.raceId = normalize(raceId);
    }

    public static void encode(SetPlayerRacePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.raceId);
    }

    public static SetPlayerRacePacket decode(FriendlyByteBuf buf) {
        return new SetPlayerRacePacket(buf.m_130277_());
    }

    public static void handle(SetPlayerRacePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }
            if (!RaceSettingsManager.isRaceSelectionEnabled()) {
                return;
            }
            List<String> allowed = RaceSettingsManager.getRaceIds();
            // After normalization the match against the allowed list is exact, so only lower-case
            // list entries without a leading "#" can ever match.
            if (msg.raceId.isBlank() || !allowed.contains(msg.raceId)) {
                player.m_213846_(Component.m_237115_("classmod.error.invalid_race"));
                return;
            }
            // If the player has no class capability, nothing is stored or synced and no error
            // message is sent.
            PlayerClassProvider.getPlayerClass(player).ifPresent(classData -> {
                classData.setRaceId(msg.raceId);
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(classData), player);
            });
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Example: " #Elf " becomes "elf". Only one leading "#" is removed, so "##elf" becomes "#elf".
     * Locale.ROOT keeps the lower-casing independent of the server's default locale.
     */
    private static String normalize(String raw) {
        if (raw == null) return "";
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }
}
