/*
 * Server-to-client reply to an inspect request, holding a player's name, class id, quenta, main
 * and armor item lists, offhand item, active effects and a found flag. encode and decode walk the
 * fields in the same order: three strings, the flag, each list as a count followed by its items,
 * the single offhand stack, then each effect as id, duration ticks and amplifier. handle hands the
 * decoded values to ClientPacketAccessHolder's applyModeratorInspectSync on the main thread.
 */
package com.example.classmod.network;

import com.example.classmod.data.ModeratorInspectEffectData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ModeratorInspectSyncPacket {
    private final String targetPlayerName;
    private final String classId;
    private final String quenta;
    private final List<ItemStack> mainItems;
    private final List<ItemStack> armorItems;
    private final ItemStack offhandItem;
    private final List<ModeratorInspectEffectData> activeEffects;
    private final boolean found;

    public ModeratorInspectSyncPacket(
            String targetPlayerName,
            String classId,
            String quenta,
            List<ItemStack> mainItems,
            List<ItemStack> armorItems,
            ItemStack offhandItem,
            List<ModeratorInspectEffectData> activeEffects,
            boolean found
    ) {
        // Null arguments become empty strings, empty lists or the empty-stack constant, so encode
        // can write every field without null checks.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
        this.classId = classId == null ? "" : classId;
        this.quenta = quenta == null ? "" : quenta;
        this.mainItems = mainItems == null ? List.of() : mainItems;
        this.armorItems = armorItems == null ? List.of() : armorItems;
        this.offhandItem = offhandItem == null ? ItemStack.f_41583_ : offhandItem;
        this.activeEffects = activeEffects == null ? List.of() : activeEffects;
        this.found = found;
    }

    public static void encode(ModeratorInspectSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetPlayerName);
        buf.m_130070_(msg.classId);
        buf.m_130070_(msg.quenta);
        // found goes on the wire before the lists even though it is the constructor's last
        // argument; decode reads it at the same position.
        buf.writeBoolean(msg.found);

        // Each count is written before its items so decode knows how many to read; an empty list
        // sends just a 0.
        buf.m_130130_(msg.mainItems.size());
        for (ItemStack stack : msg.mainItems) {
            buf.m_130055_(stack);
        }

        buf.m_130130_(msg.armorItems.size());
        for (ItemStack stack : msg.armorItems) {
            buf.m_130055_(stack);
        }

        buf.m_130055_(msg.offhandItem);

        buf.m_130130_(msg.activeEffects.size());
        for (ModeratorInspectEffectData effect : msg.activeEffects) {
            buf.m_130070_(effect.effectId());
            buf.m_130130_(effect.durationTicks());
            buf.m_130130_(effect.amplifier());
        }
    }

    public static ModeratorInspectSyncPacket decode(FriendlyByteBuf buf) {
        String targetName = buf.m_130277_();
        String classId = buf.m_130277_();
        String quenta = buf.m_130277_();
        boolean found = buf.readBoolean();

        int mainSize = buf.m_130242_();
        List<ItemStack> main = new ArrayList<>();
        // Each loop reads exactly the count it was given, so any mismatch with encode shifts every
        // field that follows.
        for (int i = 0; i < mainSize; i++) {
            main.add(buf.m_130267_());
        }

        int armorSize = buf.m_130242_();
        List<ItemStack> armor = new ArrayList<>();
        for (int i = 0; i < armorSize; i++) {
            armor.add(buf.m_130267_());
        }

        ItemStack offhand = buf.m_130267_();

        int effectsSize = buf.m_130242_();
        List<ModeratorInspectEffectData> effects = new ArrayList<>();
        for (int i = 0; i < effectsSize; i++) {
            // Arguments are read as id, duration, then amplifier, matching the encode loop.
            effects.add(new ModeratorInspectEffectData(
                    buf.m_130277_(),
                    buf.m_130242_(),
                    buf.m_130242_()
            ));
        }

        // Arguments follow the constructor's order, with found last, not the wire order.
        return new ModeratorInspectSyncPacket(targetName, classId, quenta, main, armor, offhand, effects, found);
    }

    public static void handle(ModeratorInspectSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPacketAccessHolder.get().applyModeratorInspectSync(
            msg.targetPlayerName,
            msg.classId,
            msg.quenta,
            msg.mainItems,
            msg.armorItems,
            msg.offhandItem,
            msg.activeEffects,
            msg.found
        ));
        ctx.get().setPacketHandled(true);
    }
}
