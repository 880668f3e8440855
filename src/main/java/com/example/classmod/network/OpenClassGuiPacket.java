/*
 * Handles a client's request to open the class screen on the server. Once the sender passes
 * NetworkSecurity.isAuthenticated and has class data, it sends three packets in a fixed order:
 * class definitions, then the player's class data, then the OpenClassGuiClientPacket. This way the
 * client holds the definitions and data before the screen opens. Players who fail the m_20310_(2)
 * check get the screen only if they have no class yet or the first-join-only config is off.
 * Otherwise they get an error message instead.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class OpenClassGuiPacket {

    private final boolean forceOpen;

    public OpenClassGuiPacket(boolean forceOpen) {
        this.forceOpen = forceOpen;
    }

    public static void encode(OpenClassGuiPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.forceOpen);
    }

    public static OpenClassGuiPacket decode(FriendlyByteBuf buf) {
        return new OpenClassGuiPacket(buf.readBoolean());
    }

    public static void handle(OpenClassGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }

            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                // Players who pass this check bypass the first-join restriction and can always
                // reopen the screen.
                boolean isAdmin = player.m_20310_(2);

                if (isAdmin) {
                    ModNetwork.sendToPlayer(SyncClassDefinitionsPacket.create(), player);
                    ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                    ModNetwork.sendToPlayer(createClientOpenPacket(data), player);

                } else {
                    // Example: a player with a selected class and
                    // ALLOW_CLASS_CHANGE_ONLY_ON_FIRST_JOIN set to true gets the cannot_change
                    // message. If the config is false, or no class is selected yet, the same three
                    // packets are sent.
                    if (!data.hasSelectedClass() || !ClassConfig.ALLOW_CLASS_CHANGE_ONLY_ON_FIRST_JOIN.get()) {
                        ModNetwork.sendToPlayer(SyncClassDefinitionsPacket.create(), player);
                        ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                        ModNetwork.sendToPlayer(createClientOpenPacket(data), player);
                    } else {
                        player.m_213846_(Component.m_237115_("classmod.error.cannot_change"));
                    }
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Convenience overload that always passes false for forceSideSelection.
     */
    public static OpenClassGuiClientPacket createClientOpenPacket(PlayerClassData data) {
        return createClientOpenPacket(data, false);
    }

    public static OpenClassGuiClientPacket createClientOpenPacket(PlayerClassData data, boolean forceSideSelection) {
        // The race and side settings are read from the managers at build time, so the packet
        // carries a snapshot and not live values.
        return new OpenClassGuiClientPacket(
                data.getClassId(),
                data.getRaceId(),
                data.getSideId(),
                RaceSettingsManager.isRaceSelectionEnabled(),
                RaceSettingsManager.isRaceRequiredBeforeClassSelection(),
                RaceSettingsManager.isRaceRequiredBeforeSideSelection(),
                RaceSettingsManager.getRaceEntries(),
                SideSettingsManager.isSideSelectionEnabled(),
                SideSettingsManager.isSideRequiredBeforeClassSelection(),
                SideSettingsManager.getSideEntries(),
                forceSideSelection
        );
    }
}
