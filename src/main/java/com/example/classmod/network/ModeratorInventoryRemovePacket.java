/*
 * Server-side handling for a request to take items from a named online player's main, armor or
 * offhand slot, followed by a fresh inspect snapshot of that player. The constructor normalises
 * the fields, and encode and decode carry them in the same order. handle runs on the work queue.
 * It resolves the target by name, splits the requested amount off the slot that getSlotStack
 * returns, and tidies that slot with clearEmptySlot. It then moves the items to the sender and
 * logs the action. The snapshot of class, quenta, copied inventory and sorted effects is sent back
 * whether or not anything was taken.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ModeratorInspectEffectData;
import com.example.classmod.data.PlayerActionLogManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ModeratorInventoryRemovePacket {
    /**
     * Slot-type codes carried on the wire; getSlotStack and clearEmptySlot switch on them, and any
     * other byte selects nothing.
     */
    public static final byte SLOT_MAIN = 0;
    public static final byte SLOT_ARMOR = 1;
    public static final byte SLOT_OFFHAND = 2;
    private final String targetPlayerName;
    private final byte slotType;
    private final int slotIndex;
    private final int removeCount;

    public ModeratorInventoryRemovePacket(String targetPlayerName, byte slotType, int slotIndex, int removeCount) {
        // A null name becomes empty, slotIndex is clamped to at least 0 and removeCount to at
        // least 1, so a decoded negative count still removes one item.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
        this.slotType = slotType;
        this.slotIndex = Math.max(0, slotIndex);
        this.removeCount = Math.max(1, removeCount);
    }

    /**
     * Field order must match decode: name, slot type, slot index, then count.
     */
    public static void encode(ModeratorInventoryRemovePacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetPlayerName);
        buf.writeByte(msg.slotType);
        buf.m_130130_(msg.slotIndex);
        buf.m_130130_(msg.removeCount);
    }

    public static ModeratorInventoryRemovePacket decode(FriendlyByteBuf buf) {
        return new ModeratorInventoryRemovePacket(buf.m_130277_(), buf.readByte(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ModeratorInventoryRemovePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer moderator = ctx.get().getSender();
            // Both checks must pass or the packet does nothing; isAuthenticated returns false for
            // a null sender, so the call on its right never runs on null.
            if (NetworkSecurity.isAuthenticated(moderator) && moderator.m_20310_(2)) {
                PlayerList playerList = moderator.m_20194_().m_6846_();
                // An unknown or offline name gives null, and then nothing is taken or sent.
                ServerPlayer target = playerList.m_11255_(msg.targetPlayerName);
                if (target != null) {
                    ItemStack sourceStack = getSlotStack(target, msg.slotType, msg.slotIndex);
                    // The live slot stack is used, so splitting it below shrinks the target's
                    // inventory in place.
                    if (!sourceStack.m_41619_()) {
                        // Takes min(removeCount, stack count); for example, removeCount 5 on a
                        // stack of 3 splits off all 3 and leaves the source stack empty.
                        ItemStack taken = sourceStack.m_41620_(Math.min(msg.removeCount, sourceStack.m_41613_()));
                        clearEmptySlot(target, msg.slotType, msg.slotIndex, sourceStack);
                        // Count and display name are read before the insert below, because the
                        // insert can shrink taken.
                        int takenCount = taken.m_41613_();
                        String itemName = taken.m_41786_().getString();
                        // Whatever the insert leaves in taken is passed to the drop call.
                        moderator.m_150109_().m_36054_(taken);
                        if (!taken.m_41619_()) {
                            moderator.m_36176_(taken, false);
                        }

                        PlayerActionLogManager.add(moderator.m_36316_().getName(), "TAKE_ITEM", "%s x%d ← %s".formatted(itemName, takenCount, target.m_36316_().getName()));
                    }

                    target.f_36095_.m_38946_();
                    // One-element arrays let the lambda write its results; both stay empty when
                    // the target has no class data.
                    final String[] classIdHolder = new String[]{""};
                    final String[] quentaHolder = new String[]{""};
                    PlayerClassProvider.getPlayerClass(target).ifPresent((cls) -> {
                        classIdHolder[0] = cls.getClassId();
                        quentaHolder[0] = cls.getQuenta();
                    });
                    List<ItemStack> main = new ArrayList<>();

                    // Each stack is copied so the sync packet holds no live inventory objects.
                    for (ItemStack stack : target.m_150109_().f_35974_) {
                        main.add(stack.m_41777_());
                    }

                    List<ItemStack> armor = new ArrayList<>();

                    for (ItemStack stack : target.m_150109_().f_35975_) {
                        armor.add(stack.m_41777_());
                    }

                    // The offhand defaults to the empty stack when the offhand list is empty.
                    ItemStack offhand = ItemStack.f_41583_;
                    if (!target.m_150109_().f_35976_.isEmpty()) {
                        offhand = target.m_150109_().f_35976_.get(0).m_41777_();
                    }

                    List<ModeratorInspectEffectData> activeEffects = new ArrayList<>();
                    // Effects are ordered by a per-effect key, then by an int value, so the list
                    // order is stable; an effect with no registry key gets an empty id.
                    target.m_21220_().stream().sorted(Comparator.comparing((MobEffectInstance effect) -> effect.m_19544_().m_19481_()).thenComparingInt(MobEffectInstance::m_19564_)).forEach((effect) -> activeEffects.add(new ModeratorInspectEffectData(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) != null ? ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()).toString() : "", effect.m_19557_(), effect.m_19564_())));
                    // found is true because the target was resolved.
                    ModNetwork.sendToPlayer(new ModeratorInspectSyncPacket(target.m_36316_().getName(), classIdHolder[0], quentaHolder[0], main, armor, offhand, activeEffects, true), moderator);
                }
            }

        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns the live stack, or the empty stack for an out-of-range index, an unknown type or an
     * empty offhand list.
     */
    private static ItemStack getSlotStack(ServerPlayer target, byte slotType, int slotIndex) {
        return switch (slotType) {
            case SLOT_MAIN -> slotIndex >= 0 && slotIndex < target.m_150109_().f_35974_.size() ? target.m_150109_().f_35974_.get(slotIndex) : ItemStack.f_41583_;
            case SLOT_ARMOR -> slotIndex >= 0 && slotIndex < target.m_150109_().f_35975_.size() ? target.m_150109_().f_35975_.get(slotIndex) : ItemStack.f_41583_;
            case SLOT_OFFHAND -> !target.m_150109_().f_35976_.isEmpty() ? target.m_150109_().f_35976_.get(0) : ItemStack.f_41583_;
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Acts only once the stack is empty; the index is in range here because handle calls this only
     * after getSlotStack returned a non-empty stack for the same slot.
     */
    private static void clearEmptySlot(ServerPlayer target, byte slotType, int slotIndex, ItemStack stack) {
        if (stack.m_41619_()) {
            switch (slotType) {
                case SLOT_MAIN -> target.m_150109_().f_35974_.set(slotIndex, ItemStack.f_41583_);
                case SLOT_ARMOR -> target.m_150109_().f_35975_.set(slotIndex, ItemStack.f_41583_);
                case SLOT_OFFHAND -> target.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
                default -> {
                }
            }

        }
    }
}
