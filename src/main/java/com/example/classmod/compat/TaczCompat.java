/*
 * Builds, encodes, parses and names item stacks for TaCZ's two generic items, the gun and the
 * ammo, whose concrete type lives only in a string NBT tag. Stacks are made by createGunStack,
 * createAmmoStack or createStackFromEncoded, and each of them ends in normalizeGunStack or
 * normalizeAmmoStack. These rewrite the id tag under its canonical name and, for guns, fill in a
 * fire mode. encodedItemId turns a stack into an "item{Tag:\"id\"}" string that
 * createStackFromEncoded can read back. displayName picks a label from the built-in maps, then
 * from a translation key, then from prettify. Everything is static and the tables are immutable.
 */
package com.example.classmod.compat;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * TaCZ (Timeless and Classics Zero) modern_kinetic_gun compatibility.
 *
 * TaCZ uses one generic item id: tacz:modern_kinetic_gun.
 * Concrete guns and ammo are selected by NBT / data-pack ids.
 */
public final class TaczCompat {
    /**
     * Reads accept these tag names in any letter case through getTagStringInsensitive, but every
     * write uses exactly the spelling given here.
     */
    public static final String MOD_ID = "tacz";
    public static final String MODERN_KINETIC_GUN = "modern_kinetic_gun";
    public static final String AMMO = "ammo";
    public static final String GUN_ID_TAG = "GunId";
    public static final String GUN_FIRE_MODE_TAG = "GunFireMode";
    public static final String AMMO_ID_TAG = "AmmoId";

    /**
     * Each entry becomes a "tacz:" id in defaultGunStacks, which keeps this order.
     */
    private static final String[] DEFAULT_GUN_IDS = {
            "aa12", "ai_awp", "ak47", "aug", "b93r", "cz75", "db_long", "db_short", "deagle", "deagle_golden",
            "fn_evolys", "fn_fal", "g36k", "glock_17", "hk416d", "hk_g3", "hk_mp5a5", "m1014", "m107",
            "m16a1", "m16a4", "m1911", "m249", "m320", "m4a1", "m700", "m870", "m95", "minigun",
            "mk14", "p320", "p90", "qbz_191", "qbz_95", "rpg7", "rpk", "scar_h", "scar_l",
            "sks_tactical", "spas_12", "spr15hb", "springfield1873", "timeless50", "type_81", "ump45", "uzi", "vector45"
    };

    /**
     * Each entry becomes a "tacz:" id in defaultAmmoStacks, which keeps this order.
     */
    private static final String[] DEFAULT_AMMO_IDS = {
            "9mm", "12g", "30_06", "45acp", "46x30", "50ae", "357mag", "50bmg", "58x42", "45_70",
            "68x51fury", "308", "338", "556x45", "545x39", "762x25", "762x39", "762x54",
            "rpg_rocket", "40mm", "57x28"
    };

    /**
     * Keyed by id path only, so "tacz:ak47" and "other:ak47" both show as AK-47. Guns missing
     * here, such as b93r, fall through to a translation key or to prettify in displayName.
     */
    private static final Map<String, String> GUN_LABELS = Map.ofEntries(
            Map.entry("aa12", "AA-12"), Map.entry("ai_awp", "AWP"), Map.entry("ak47", "AK-47"), Map.entry("aug", "AUG"),
            Map.entry("deagle", "Desert Eagle"), Map.entry("fn_fal", "FN FAL"), Map.entry("g36k", "G36K"),
            Map.entry("glock_17", "Glock 17"), Map.entry("hk416d", "HK416D"), Map.entry("hk_g3", "HK G3"),
            Map.entry("hk_mp5a5", "HK MP5A5"), Map.entry("m1014", "M1014"), Map.entry("m107", "M107"),
            Map.entry("m16a1", "M16A1"), Map.entry("m16a4", "M16A4"), Map.entry("m1911", "M1911"),
            Map.entry("m249", "M249"), Map.entry("m4a1", "M4A1"), Map.entry("m700", "M700"),
            Map.entry("m870", "M870"), Map.entry("mk14", "MK14"), Map.entry("p90", "P90"),
            Map.entry("rpg7", "RPG-7"), Map.entry("scar_h", "SCAR-H"), Map.entry("scar_l", "SCAR-L"),
            Map.entry("ump45", "UMP45"), Map.entry("uzi", "Uzi")
    );

    private static final Map<String, String> AMMO_LABELS = Map.ofEntries(
            Map.entry("9mm", "9mm Bullet"), Map.entry("12g", "12 Gauge Bullet"), Map.entry("30_06", ".30-06 Springfield Bullet"),
            Map.entry("45acp", ".45 ACP Bullet"), Map.entry("46x30", "4.6mm AP Bullet"), Map.entry("50ae", ".50 AE"),
            Map.entry("357mag", ".357 Magnum"), Map.entry("50bmg", ".50 BMG"), Map.entry("58x42", "5.8mm DBP87 Bullet"),
            Map.entry("45_70", "45-70 Bullet"), Map.entry("68x51fury", "6.8x51mm Fury Bullet"), Map.entry("308", ".308 Winchester Bullet"),
            Map.entry("338", ".338 Lapua Bullet"), Map.entry("556x45", "5.56x45mm Bullet"), Map.entry("545x39", "5.45x39mm Bullet"),
            Map.entry("762x25", "7.62x25mm Tokarev Bullet"), Map.entry("762x39", "7.62x39mm Bullet"), Map.entry("762x54", "7.62x54mm Bullet"),
            Map.entry("rpg_rocket", "RPG-7 Rocket"), Map.entry("40mm", "40mm Grenade"), Map.entry("57x28", "5.7x28mm AP Bullet")
    );

    /**
     * Looked up by id path only, through defaultFireMode. A gun missing from this map defaults to
     * SEMI.
     */
    private static final Map<String, String> DEFAULT_FIRE_MODES = Map.ofEntries(
            Map.entry("aa12", "SEMI"),
            Map.entry("ai_awp", "SEMI"),
            Map.entry("ak47", "AUTO"),
            Map.entry("aug", "AUTO"),
            Map.entry("b93r", "BURST"),
            Map.entry("cz75", "AUTO"),
            Map.entry("db_long", "SEMI"),
            Map.entry("db_short", "BURST"),
            Map.entry("deagle", "SEMI"),
            Map.entry("deagle_golden", "SEMI"),
            Map.entry("fn_evolys", "AUTO"),
            Map.entry("fn_fal", "SEMI"),
            Map.entry("g36k", "AUTO"),
            Map.entry("glock_17", "SEMI"),
            Map.entry("hk416d", "AUTO"),
            Map.entry("hk_g3", "SEMI"),
            Map.entry("hk_mp5a5", "AUTO"),
            Map.entry("m1014", "SEMI"),
            Map.entry("m107", "SEMI"),
            Map.entry("m16a1", "AUTO"),
            Map.entry("m16a4", "BURST"),
            Map.entry("m1911", "SEMI"),
            Map.entry("m249", "AUTO"),
            Map.entry("m320", "SEMI"),
            Map.entry("m4a1", "AUTO"),
            Map.entry("m700", "SEMI"),
            Map.entry("m870", "SEMI"),
            Map.entry("m95", "SEMI"),
            Map.entry("minigun", "AUTO"),
            Map.entry("mk14", "SEMI"),
            Map.entry("p320", "SEMI"),
            Map.entry("p90", "AUTO"),
            Map.entry("qbz_191", "AUTO"),
            Map.entry("qbz_95", "AUTO"),
            Map.entry("rpg7", "SEMI"),
            Map.entry("rpk", "AUTO"),
            Map.entry("scar_h", "SEMI"),
            Map.entry("scar_l", "AUTO"),
            Map.entry("sks_tactical", "SEMI"),
            Map.entry("spas_12", "SEMI"),
            Map.entry("spr15hb", "SEMI"),
            Map.entry("springfield1873", "SEMI"),
            Map.entry("timeless50", "SEMI"),
            Map.entry("type_81", "AUTO"),
            Map.entry("ump45", "AUTO"),
            Map.entry("uzi", "AUTO"),
            Map.entry("vector45", "AUTO")
    );

    private TaczCompat() {
    }

    public static boolean isTaczGunItem(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Matches only when the namespace is exactly "tacz" and the path is exactly
        // "modern_kinetic_gun". An item with no registry key gives false instead of failing.
        return id != null && MOD_ID.equals(id.m_135827_()) && MODERN_KINETIC_GUN.equals(id.m_135815_());
    }

    public static boolean isTaczAmmoItem(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && MOD_ID.equals(id.m_135827_()) && AMMO.equals(id.m_135815_());
    }

    public static boolean isTaczVariantItem(Item item) {
        return isTaczGunItem(item) || isTaczAmmoItem(item);
    }

    /**
     * Wider than isTaczVariantItem: any other tacz item whose path mentions a magazine, clip,
     * bullet, shell, rocket or grenade also counts.
     */
    public static boolean isTaczWeaponOrAmmoLike(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null || !MOD_ID.equals(id.m_135827_())) {
            return false;
        }
        if (isTaczGunItem(item) || isTaczAmmoItem(item)) {
            return true;
        }
        // This is a plain substring test, so a path such as "ammo_box" or any path containing
        // "mag" also matches.
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        return path.contains("mag") || path.contains("clip") || path.contains("ammo")
                || path.contains("bullet") || path.contains("shell")
                || path.contains("rocket") || path.contains("grenade");
    }

    /**
     * Gives an empty list unless the item is the TaCZ gun, so it can be called on any item.
     */
    public static List<ItemStack> defaultGunStacks(Item item) {
        List<ItemStack> stacks = new ArrayList<>();
        if (!isTaczGunItem(item)) return stacks;
        for (String id : DEFAULT_GUN_IDS) {
            // A null id, which can only come from an entry that fails to parse, is skipped rather
            // than added.
            ResourceLocation gunId = ResourceLocation.m_135820_(MOD_ID + ":" + id);
            if (gunId != null) stacks.add(createGunStack(item, gunId, 1));
        }
        return stacks;
    }

    public static List<ItemStack> defaultAmmoStacks(Item item) {
        List<ItemStack> stacks = new ArrayList<>();
        if (!isTaczAmmoItem(item)) return stacks;
        for (String id : DEFAULT_AMMO_IDS) {
            ResourceLocation ammoId = ResourceLocation.m_135820_(MOD_ID + ":" + id);
            if (ammoId != null) stacks.add(createAmmoStack(item, ammoId, 1));
        }
        return stacks;
    }

    public static ItemStack createGunStack(Item item, ResourceLocation gunId, int count) {
        // The count is clamped to 1..64, so 0 gives 1 and 100 gives 64.
        ItemStack stack = new ItemStack(item, Math.max(1, Math.min(64, count)));
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(GUN_ID_TAG, gunId.toString());
        // GunId must be stored before normalizing, because normalizeGunStack reads it to choose
        // the default fire mode. For ak47 the result also carries GunFireMode "AUTO".
        stack.m_41751_(tag);
        normalizeGunStack(stack);
        return stack;
    }

    public static ItemStack createAmmoStack(Item item, ResourceLocation ammoId, int count) {
        ItemStack stack = new ItemStack(item, Math.max(1, Math.min(64, count)));
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(AMMO_ID_TAG, ammoId.toString());
        stack.m_41751_(tag);
        normalizeAmmoStack(stack);
        return stack;
    }

    /**
     * A gun with GunId tacz:ak47 encodes as tacz:modern_kinetic_gun{GunId:"tacz:ak47"}. Only the
     * id tag is kept, so other NBT and the count are dropped. A stack with no registry key gives
     * "".
     */
    public static String encodedItemId(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) return "";
        ResourceLocation gunId = getGunId(stack);
        if (gunId != null && isTaczGunItem(stack.m_41720_())) {
            return itemId + "{" + GUN_ID_TAG + ":\"" + gunId + "\"}";
        }
        ResourceLocation ammoId = getAmmoId(stack);
        if (ammoId != null && isTaczAmmoItem(stack.m_41720_())) {
            return itemId + "{" + AMMO_ID_TAG + ":\"" + ammoId + "\"}";
        }
        return itemId.toString();
    }

    /**
     * Inverse of encodedItemId. Every failure gives the empty stack instead of null: blank input,
     * a bad id, an unknown or air item, or unparsable NBT.
     */
    public static ItemStack createStackFromEncoded(String encodedItemId, int count) {
        if (encodedItemId == null || encodedItemId.isBlank()) return ItemStack.f_41583_;
        String raw = encodedItemId.trim();
        String itemPart = raw;
        String nbtPart = "";

        int nbtStart = raw.indexOf('{');
        // The text is split only when '{' is past index 0 and the string ends in '}'. So
        // "tacz:ammo{AmmoId:\"tacz:9mm\"}" splits at index 9, while "{...}" or "a:b{x" are treated
        // whole as an item id.
        if (nbtStart > 0 && raw.endsWith("}")) {
            itemPart = raw.substring(0, nbtStart);
            nbtPart = raw.substring(nbtStart);
        }

        ResourceLocation itemId = ResourceLocation.m_135820_(itemPart);
        if (itemId == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        // The registry lookup can return air for an unknown id, so air is rejected as well as
        // null.
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;

        ItemStack stack = new ItemStack(item, Math.max(1, Math.min(64, count)));
        if (!nbtPart.isBlank()) {
            try {
                // The parsed compound replaces the stack's whole tag, so any extra keys in the
                // text survive. Normalizing afterwards only rewrites the id and mode keys.
                stack.m_41751_(TagParser.m_129359_(nbtPart));
            } catch (CommandSyntaxException ignored) {
                return ItemStack.f_41583_;
            }
        }
        // Calling both normalizers is harmless, because each one returns at once unless the item
        // is its own kind.
        normalizeStack(stack);
        return stack;
    }

    /**
     * Normalizes the TaCZ NBT of a gun or ammo stack: ids are rewritten under their
     * canonical tag names and a gun's fire mode is mapped to AUTO, SEMI or BURST.
     */
    public static void normalizeStack(ItemStack stack) {
        normalizeGunStack(stack);
        normalizeAmmoStack(stack);
    }

    public static void normalizeGunStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !isTaczGunItem(stack.m_41720_())) {
            return;
        }

        ResourceLocation gunId = getGunId(stack);
        // The tag is fetched with get-or-create, but that only happens after a GunId has been
        // found, so a tag-less gun keeps no tag.
        CompoundTag tag = stack.m_41784_();
        if (gunId != null) {
            tag.m_128359_(GUN_ID_TAG, gunId.toString());
            // Be defensive: trim and case-normalize only the mode text. Keep weapon ids case-sensitive.
            String rawMode = getTagStringInsensitive(tag, GUN_FIRE_MODE_TAG);
            // Unknown or blank modes fall back to the per-gun default, so every gun with an id
            // ends up with exactly one of AUTO, SEMI or BURST.
            String normalizedMode = normalizeFireMode(rawMode, gunId);
            tag.m_128359_(GUN_FIRE_MODE_TAG, normalizedMode);
        }
    }

    public static void normalizeAmmoStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !isTaczAmmoItem(stack.m_41720_())) {
            return;
        }

        ResourceLocation ammoId = getAmmoId(stack);
        if (ammoId != null) {
            // This writes the parsed id back in canonical form, for example turning a lowercase
            // "ammoid" key into "AmmoId".
            stack.m_41784_().m_128359_(AMMO_ID_TAG, ammoId.toString());
        }
    }

    /**
     * Unlike nbtFromEncoded, no closing '}' is needed here. So "a:b{x" gives "a:b" here, while
     * nbtFromEncoded gives "" for the same input.
     */
    public static String itemIdFromEncoded(String encodedItemId) {
        if (encodedItemId == null) return "";
        String raw = encodedItemId.trim();
        int nbtStart = raw.indexOf('{');
        return nbtStart > 0 ? raw.substring(0, nbtStart) : raw;
    }

    public static String nbtFromEncoded(String encodedItemId) {
        if (encodedItemId == null) return "";
        String raw = encodedItemId.trim();
        int nbtStart = raw.indexOf('{');
        return nbtStart > 0 && raw.endsWith("}") ? raw.substring(nbtStart) : "";
    }

    /**
     * The id and NBT are joined back into one encoded string and built into a real stack, so the
     * label rules are the same as for stacks. If building fails, the original itemId comes back
     * untrimmed.
     */
    public static String displayName(String itemId, String nbtData) {
        String encoded = itemId == null ? "" : itemId.trim();
        if (nbtData != null && !nbtData.isBlank()) {
            encoded += nbtData.trim();
        }
        ItemStack stack = createStackFromEncoded(encoded, 1);
        if (!stack.m_41619_()) {
            return displayName(stack);
        }
        return itemId == null ? "" : itemId;
    }

    /**
     * The order is: the built-in label map, then the "<namespace>.gun.<path>.name" or ".ammo."
     * translation, then prettify, and for non-TaCZ stacks the item's hover name.
     */
    public static String displayName(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "empty";
        ResourceLocation gunId = getGunId(stack);
        if (gunId != null && isTaczGunItem(stack.m_41720_())) {
            String known = GUN_LABELS.get(gunId.m_135815_());
            if (known != null) return known;
            String namespace = gunId.m_135827_();
            String key = namespace + ".gun." + gunId.m_135815_() + ".name";
            String translated = Component.m_237115_(key).getString();
            // A missing translation returns the key itself, so equality with the key means no
            // entry exists. For b93r the result would then be "B93R".
            if (!translated.equals(key)) return translated;
            return prettify(gunId.m_135815_());
        }
        ResourceLocation ammoId = getAmmoId(stack);
        if (ammoId != null && isTaczAmmoItem(stack.m_41720_())) {
            String known = AMMO_LABELS.get(ammoId.m_135815_());
            if (known != null) return known;
            String namespace = ammoId.m_135827_();
            String key = namespace + ".ammo." + ammoId.m_135815_() + ".name";
            String translated = Component.m_237115_(key).getString();
            // Strips each section sign and the character after it, which is Minecraft's formatting
            // code. This is done only for ammo names.
            if (!translated.equals(key)) return translated.replaceAll("\u00a7.", "");
            return prettify(ammoId.m_135815_());
        }
        return stack.m_41786_().getString();
    }

    public static ResourceLocation getGunId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        String value = getTagStringInsensitive(tag, GUN_ID_TAG);
        // Gives null for a missing tag, a blank value or a value that is not a valid resource
        // location. Callers treat all three cases the same way.
        return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
    }

    public static ResourceLocation getAmmoId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        String value = getTagStringInsensitive(tag, AMMO_ID_TAG);
        return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
    }


    // Looks up a string tag (type 8), falling back to a case-insensitive key match.
    private static String getTagStringInsensitive(CompoundTag tag, String key) {
        // Tag type 8 is the string type, so a key with a number value is ignored even if its name
        // matches.
        if (tag.m_128425_(key, 8)) return tag.m_128461_(key);
        for (String actualKey : tag.m_128431_()) {
            if (actualKey != null && actualKey.equalsIgnoreCase(key) && tag.m_128425_(actualKey, 8)) {
                return tag.m_128461_(actualKey);
            }
        }
        return null;
    }

    private static String defaultFireMode(ResourceLocation gunId) {
        // Only the path decides, so the namespace plays no part. An unknown gun gets "SEMI".
        return gunId == null ? "SEMI" : DEFAULT_FIRE_MODES.getOrDefault(gunId.m_135815_(), "SEMI");
    }

    private static boolean isValidFireMode(String raw) {
        if (raw == null || raw.isBlank()) return false;
        return switch (raw.toUpperCase(Locale.ROOT)) {
            case "AUTO", "SEMI", "BURST" -> true;
            default -> false;
        };
    }

    private static String normalizeFireMode(String rawMode, ResourceLocation gunId) {
        if (rawMode == null || rawMode.isBlank()) return defaultFireMode(gunId);
        // The input is trimmed and upper-cased first, so " single " gives SEMI and "a" gives AUTO.
        // An unrecognised word such as "FULL" on an ak47 falls back to AUTO from the defaults map.
        return switch (rawMode.trim().toUpperCase(Locale.ROOT)) {
            case "S", "SEMI", "SINGLE" -> "SEMI";
            case "B", "BURST" -> "BURST";
            case "A", "AUTO" -> "AUTO";
            default -> defaultFireMode(gunId);
        };
    }

    private static String prettify(String path) {
        // Hyphens count as underscores, so "db-short" and "db_short" both give "DB SHORT".
        String[] parts = path.replace('-', '_').split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!out.isEmpty()) out.append(' ');
            boolean hasDigit = part.chars().anyMatch(Character::isDigit);
            // Only parts longer than four letters with no digit are capitalized, as in "fn_evolys"
            // giving "FN Evolys". Shorter or digit-bearing parts are fully upper-cased, as in
            // "springfield1873" giving "SPRINGFIELD1873".
            if (part.length() > 4 && !hasDigit) {
                out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            } else {
                out.append(part.toUpperCase(Locale.ROOT));
            }
        }
        // If every part is blank, for example "" or "___", the input path is returned unchanged.
        return out.isEmpty() ? path : out.toString();
    }
}
