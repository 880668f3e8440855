/*
 * Lets a client choose a side and, if it asks, reopen the class screen afterwards. When side
 * selection is disabled, only the GUI flag matters: class definitions, class data and an open-GUI
 * packet are sent, and nothing is saved. Otherwise the side is refused if a race is required but
 * still blank, or if the normalized id is not in SideSettingsManager.getSideIds(). An accepted id
 * is stored in the class capability and synced back to the player.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetPlayerSidePacket {
    private final String sideId;
    /**
     * When true, a successful save, or a request made while side selection is off, is followed by
     * the packets that open the class GUI on the client.
     */
    private final boolean openClassGuiAfterSave;

    public SetPlayerSidePacket(String sideId, boolean openClassGuiAfterSave) {
        // Uses the same normalization as SetPlayerRacePacket: trimmed, lower-cased with
        // Locale.ROOT, with one leading "#" stripped.
        this.sideId = normalize(sideId);
        this.openClassGuiAfterSave = openClassGuiAfterSave;
    }

    public static void encode(SetPlayerSidePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.sideId);
        buf.writeBoolean(msg.openClassGuiAfterSave);
    }

    public static SetPlayerSidePacket decode(FriendlyByteBuf buf) {
        return new SetPlayerSidePacket(buf.m_130277_(), buf.readBoolean());
    }

    public static void handle(SetPlayerSidePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }
            if (!SideSettingsManager.isSideSelectionEnabled()) {
                // In this branch, definitions are sent first, then class data, then the open
                // packet, and the stored side is left unchanged.
                if (msg.openClassGuiAfterSave) {
                    PlayerClassProvider.getPlayerClass(player).ifPresent(classData -> {
                        ModNetwork.sendToPlayer(SyncClassDefinitionsPacket.create(), player);
                        ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(classData), player);
                        ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(classData), player);
                    });
                }
                return;
            }
            // Blocks the side only when race selection is on, races are required first, and the
            // stored race is blank. A player without a capability gets false here, so the checks
            // below still run.
            boolean missingRequiredRace = PlayerClassProvider.getPlayerClass(player)
                    .map(classData -> RaceSettingsManager.isRaceSelectionEnabled()
                            && RaceSettingsManager.isRaceRequiredBeforeSideSelection()
                            && classData.getRaceId().isBlank())
                    .orElse(false);
            if (missingRequiredRace) {
                player.m_213846_(Component.m_237115_("classmod.error.race_required_before_side"));
                return;
            }
            List<String> allowed = SideSettingsManager.getSideIds();
            // An id that is blank after normalization, such as "#", fails here with the
            // invalid-side message.
            if (msg.sideId.isBlank() || !allowed.contains(msg.sideId)) {
                player.m_213846_(Component.m_237115_("classmod.error.invalid_side"));
                return;
            }
            PlayerClassProvider.getPlayerClass(player).ifPresent(classData -> {
                classData.setSideId(msg.sideId);
                // Class data is synced whether or not the GUI is reopened. Here the definitions
                // follow the data, whereas the disabled branch above sends the definitions first.
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(classData), player);
                if (msg.openClassGuiAfterSave) {
                    ModNetwork.sendToPlayer(SyncClassDefinitionsPacket.create(), player);
                    ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(classData), player);
                }
            });
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Example: "  #North " becomes "north". Only the first "#" is stripped, and only after
     * trimming.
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
