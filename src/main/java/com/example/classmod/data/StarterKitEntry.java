/*
 * Describes one starter-kit item: an item id, a count, an optional target slot and optional SNBT
 * text, all normalized in the constructor so JSON, network and direct construction yield the same
 * cleaned values. The entry round-trips through JSON and a FriendlyByteBuf, and giveTo builds an
 * ItemStack via createStack and places it in a named equipment slot, a numbered inventory slot, or
 * wherever the inventory accepts it. Anything displaced from a targeted slot is handed back to the
 * player or dropped.
 */
package com.example.classmod.data;

import com.example.classmod.compat.TaczCompat;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class StarterKitEntry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Bounds the SNBT text both when stored and when written to or read from the network.
     */
    private static final int MAX_NBT_LENGTH = 32767;

    private final String itemId;
    private final int count;
    private final String slotId;
    private final String nbtData;

    public StarterKitEntry(String itemId, int count) {
        this(itemId, count, "", "");
    }

    public StarterKitEntry(String itemId, int count, String slotId, String nbtData) {
        this.itemId = normalizeItemId(itemId);
        // Count is clamped to 1..64; e.g. 0 becomes 1 and 100 becomes 64.
        this.count = Math.max(1, Math.min(64, count));
        this.slotId = normalizeSlotId(slotId);
        this.nbtData = normalizeNbt(nbtData);
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getNbtData() {
        return nbtData;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("item", itemId);
        o.addProperty("count", count);
        if (!slotId.isBlank()) {
            o.addProperty("slot", slotId);
        }
        if (!nbtData.isBlank()) {
            o.addProperty("nbt", nbtData);
        }
        return o;
    }

    public static StarterKitEntry fromJson(JsonObject json) {
        // Missing fields fall back to air, 1, no slot and no NBT; the constructor then normalizes
        // them like any other input.
        String item = json.has("item") ? json.get("item").getAsString() : "minecraft:air";
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        String slot = json.has("slot") ? json.get("slot").getAsString() : "";
        String nbt = json.has("nbt") ? json.get("nbt").getAsString() : "";
        return new StarterKitEntry(item, count, slot, nbt);
    }

    public void toNetwork(FriendlyByteBuf buf) {
        // Write order is item id, count, slot, NBT, and fromNetwork reads in exactly that order;
        // changing one side without the other misreads every following field.
        buf.m_130070_(itemId);
        buf.m_130130_(count);
        buf.m_130070_(slotId);
        buf.m_130072_(nbtData, MAX_NBT_LENGTH);
    }

    public static StarterKitEntry fromNetwork(FriendlyByteBuf buf) {
        return new StarterKitEntry(
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130277_(),
                buf.m_130136_(MAX_NBT_LENGTH)
        );
    }

    public void giveTo(Player player) {
        ItemStack stack = createStack();
        // Unknown, malformed or air item ids give an empty stack, and nothing is given.
        if (stack.m_41619_()) return;

        if (!slotId.isBlank()) {
            // Named equipment slots are tried before numeric inventory slots.
            EquipmentSlot equipmentSlot = parseEquipmentSlot(slotId);
            if (equipmentSlot != null) {
                // The current contents are copied before being overwritten so they can be returned
                // afterwards.
                ItemStack previous = player.m_6844_(equipmentSlot).m_41777_();
                player.m_8061_(equipmentSlot, stack);
                returnPreviousToPlayer(player, previous);
                return;
            }

            Integer inventorySlot = parseInventorySlot(slotId);
            if (inventorySlot != null) {
                ItemStack previous = player.m_150109_().m_8020_(inventorySlot).m_41777_();
                player.m_150109_().m_6836_(inventorySlot, stack);
                player.m_150109_().m_6596_();
                returnPreviousToPlayer(player, previous);
                return;
            }

            // An unrecognized slot id is logged and the item goes through the normal add path
            // below.
            LOGGER.warn("Unknown starter-kit slot id '{}', fallback to auto-add for item '{}'", slotId, itemId);
        }

        // A copy is offered to the inventory; if the add reports failure, the original stack is
        // dropped at the player.
        if (!player.m_150109_().m_36054_(stack.m_41777_())) {
            player.m_36176_(stack, false);
        }
    }

    public ItemStack createStack() {
        ResourceLocation loc = ResourceLocation.m_135820_(itemId);
        if (loc == null) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(loc);
        // Both null and f_41852_ count as no item and give the empty stack.
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(item, count);
        // Malformed SNBT is logged and the stack is kept without a tag rather than discarded.
        CompoundTag nbt = parseNbt(nbtData);
        if (nbt != null) {
            stack.m_41751_(nbt);
        }

        // TaczCompat sees the stack last, after count and tag are set.
        TaczCompat.normalizeStack(stack);
        return stack;
    }

    /**
     * e.g. ' #Diamond_Sword ' becomes minecraft:diamond_sword; null, blank or unparsable text
     * becomes minecraft:air.
     */
    private static String normalizeItemId(String raw) {
        if (raw == null) return "minecraft:air";
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        if (cleaned.isBlank()) return "minecraft:air";
        if (!cleaned.contains(":")) {
            cleaned = "minecraft:" + cleaned;
        }
        ResourceLocation loc = ResourceLocation.m_135820_(cleaned);
        return loc != null ? loc.toString() : "minecraft:air";
    }

    private static String normalizeSlotId(String raw) {
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    private static String normalizeNbt(String raw) {
        if (raw == null) return "";
        String cleaned = raw.trim();
        // Truncation keeps the stored text within MAX_NBT_LENGTH; cut SNBT that no longer parses
        // is logged and ignored by parseNbt.
        return cleaned.length() > MAX_NBT_LENGTH ? cleaned.substring(0, MAX_NBT_LENGTH) : cleaned;
    }

    private static CompoundTag parseNbt(String nbt) {
        if (nbt == null || nbt.isBlank()) return null;
        try {
            return TagParser.m_129359_(nbt);
        } catch (CommandSyntaxException ex) {
            LOGGER.warn("Invalid starter-kit NBT '{}': {}", nbt, ex.getMessage());
            return null;
        }
    }

    private static EquipmentSlot parseEquipmentSlot(String id) {
        // Ids arrive lower-cased from normalizeSlotId, so 'Helmet' also matches.
        return switch (id) {
            case "head", "helmet" -> EquipmentSlot.HEAD;
            case "chest", "chestplate" -> EquipmentSlot.CHEST;
            case "legs", "leggings" -> EquipmentSlot.LEGS;
            case "feet", "boots" -> EquipmentSlot.FEET;
            case "offhand" -> EquipmentSlot.OFFHAND;
            case "mainhand", "hand" -> EquipmentSlot.MAINHAND;
            default -> null;
        };
    }

    /**
     * Strips the prefixes inventory., slot. and inv: in that order, each at most once, then
     * accepts 0..35; e.g. 'inventory.slot.5' gives 5 and 'inv:36' gives null.
     */
    private static Integer parseInventorySlot(String id) {
        String raw = id;
        if (raw.startsWith("inventory.")) {
            raw = raw.substring("inventory.".length());
        }
        if (raw.startsWith("slot.")) {
            raw = raw.substring("slot.".length());
        }
        if (raw.startsWith("inv:")) {
            raw = raw.substring("inv:".length());
        }

        try {
            int slot = Integer.parseInt(raw);
            if (slot < 0 || slot >= 36) return null;
            return slot;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void returnPreviousToPlayer(Player player, ItemStack previous) {
        // Empty previous contents need no handling; otherwise they go back into the inventory or
        // are dropped when the add reports failure.
        if (previous.m_41619_()) return;
        if (!player.m_150109_().m_36054_(previous)) {
            player.m_36176_(previous, false);
        }
    }
}
