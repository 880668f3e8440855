/*
 * Replaces the whole server class list with the definitions an operator sends, then brings online
 * players in line with it. decode reads a count bounded at 128 and then each ClassDefinition
 * through fromNetwork, mirroring encode. handle snapshots the current definitions and their
 * attribute signatures, clears and re-registers ClassManager, and compares old with new to find
 * classes that were removed or whose attributes changed. It then saves, re-applies attributes for
 * players in those classes and broadcasts the new definitions to all clients.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.ClassAttribute;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.event.AttributeEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveClassesPacket {
    /**
     * Never null: the constructor swaps null for an empty immutable list, so encode can always
     * call size on it.
     */
    private final List<ClassDefinition> classes;

    public AdminSaveClassesPacket(List<ClassDefinition> classes) {
        this.classes = classes == null ? List.of() : classes;
    }

    public static void encode(AdminSaveClassesPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.classes.size());
        for (ClassDefinition def : msg.classes) {
            def.toNetwork(buf);
        }
    }

    public static AdminSaveClassesPacket decode(FriendlyByteBuf buf) {
        // The count goes through readBoundedVarInt with a limit of 128 before it sizes the list
        // below.
        int count = NetworkDecodeUtil.readBoundedVarInt(buf, 128, "classes");
        List<ClassDefinition> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(ClassDefinition.fromNetwork(buf));
        }
        return new AdminSaveClassesPacket(list);
    }

    public static void handle(AdminSaveClassesPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                // Must be taken before clearClasses. After that, previousSnapshot is the only
                // record of the old definitions whose attributes have to be stripped from players.
                Map<String, ClassDefinition> previousSnapshot = snapshotDefinitions();
                Map<String, String> previousAttributeSignatures = snapshotAttributeSignatures(
                        previousSnapshot.values());

                // Registration follows the order of msg.classes; whatever the admin omitted is
                // gone after this loop.
                ClassManager.clearClasses();
                for (ClassDefinition def : msg.classes) {
                    ClassManager.registerClass(def);
                }

                Map<String, ClassDefinition> updatedSnapshot = snapshotDefinitions();
                Set<String> affectedClasses = findClassesNeedingPlayerRefresh(
                        previousSnapshot,
                        previousAttributeSignatures,
                        updatedSnapshot);

                // Saved before players are refreshed and before the broadcast, once the new
                // registry is complete.
                ClassConfigData.saveClasses();

                // previousSnapshot is passed so each player's attributes are removed using the old
                // definition.
                reapplyAndSyncAffectedPlayers(
                        admin.f_8924_.m_6846_().m_11314_(),
                        previousSnapshot,
                        affectedClasses);

                // Broadcast even when no class was affected, because the signature covers only the
                // id and attributes, so other edits never mark a class as affected.
                ModNetwork.sendToAll(SyncClassDefinitionsPacket.create());

                admin.m_213846_(Component.m_237115_("classmod.admin.saved"));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static void reapplyAndSyncAffectedPlayers(
            List<ServerPlayer> players,
            Map<String, ClassDefinition> previousSnapshot,
            Set<String> affectedClasses) {
        // Nothing was removed and no attributes changed, so no player needs touching.
        if (affectedClasses.isEmpty()) {
            return;
        }

        for (ServerPlayer player : players) {
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                // Players without a class, or whose class is not in affectedClasses (including
                // newly added classes), keep their current state.
                if (!data.hasSelectedClass()) {
                    return;
                }

                String classId = data.getClassId();
                if (!affectedClasses.contains(classId)) {
                    return;
                }

                ClassDefinition previousClass = previousSnapshot.get(classId);
                // Uses the old definition; for a removed class it is the only one that still
                // describes what was applied.
                AttributeEventHandler.clearClassAttributes(player, previousClass);

                // A class that still exists has had its old attributes cleared just above, so the
                // new set is applied fresh rather than on top of the old one.
                if (ClassManager.classExists(classId)) {
                    AttributeEventHandler.applyClassAttributes(player, classId);
                } else {
                    // The player's class was removed, so they must choose again
                    data.setClassId("");
                    ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(data), player);
                    player.m_213846_(Component.m_237115_("classmod.error.invalid_class"));
                }

                // Synced in both branches, so the client gets either the same id or the blanked
                // one.
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
            });
        }
    }

    private static Map<String, ClassDefinition> snapshotDefinitions() {
        Map<String, ClassDefinition> snapshot = new HashMap<>();
        for (ClassDefinition def : ClassManager.getClasses()) {
            snapshot.put(def.getId(), def);
        }
        return snapshot;
    }

    private static Map<String, String> snapshotAttributeSignatures(
            Iterable<ClassDefinition> definitions) {
        Map<String, String> signatures = new HashMap<>();
        for (ClassDefinition def : definitions) {
            signatures.put(def.getId(), buildAttributeSignature(def));
        }
        return signatures;
    }

    private static Set<String> findClassesNeedingPlayerRefresh(
            Map<String, ClassDefinition> previousSnapshot,
            Map<String, String> previousAttributeSignatures,
            Map<String, ClassDefinition> updatedSnapshot) {
        Set<String> changedClasses = new HashSet<>();

        // Only ids present before the save are checked, so a class added by this save is never
        // flagged.
        for (Map.Entry<String, ClassDefinition> entry : previousSnapshot.entrySet()) {
            String classId = entry.getKey();
            ClassDefinition updated = updatedSnapshot.get(classId);

            // Example: with warrior and mage before and only warrior after, mage is missing here
            // and flagged, while warrior is flagged only if its signature differs.
            if (updated == null) {
                changedClasses.add(classId);
                continue;
            }

            String previousSignature = previousAttributeSignatures.get(classId);
            String updatedSignature = buildAttributeSignature(updated);
            if (!Objects.equals(previousSignature, updatedSignature)) {
                changedClasses.add(classId);
            }
        }

        return changedClasses;
    }

    /**
     * Example: id mage with one attribute gives mage|<attributeId>:<amount>:<operation>; and the
     * entries follow getAttributes order, so reordering the same attributes also counts as a
     * change.
     */
    private static String buildAttributeSignature(ClassDefinition def) {
        StringBuilder signature = new StringBuilder();
        signature.append(def.getId()).append('|');
        for (ClassAttribute attr : def.getAttributes()) {
            signature.append(attr.getAttributeId())
                    .append(':')
                    .append(attr.getAmount())
                    .append(':')
                    .append(attr.getOperation().name())
                    .append(';');
        }
        return signature.toString();
    }
}
