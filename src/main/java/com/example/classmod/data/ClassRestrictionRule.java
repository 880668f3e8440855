/*
 * Describes one restriction: an action kind, three kinds of matchers (exact registry IDs, ID
 * prefixes and tags) and an optional deny message. The matches methods resolve an item, block or
 * entity type to its registry key. They return true at the first hit, checking exact IDs, then
 * prefixes, then tags. Rules round-trip through JSON with toJson/fromJson and over the network
 * with toNetwork/fromNetwork, whose field orders must stay in step. The private helpers encode
 * each array or list field.
 */
package com.example.classmod.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class ClassRestrictionRule {
    private final ClassRestrictionAction action;
    private final List<String> ids;
    private final List<String> idPrefixes;
    private final List<String> tags;
    private final String denyMessage;

    public ClassRestrictionRule(
        ClassRestrictionAction action,
        List<String> ids,
        List<String> idPrefixes,
        List<String> tags,
        String denyMessage
    ) {
        this.action = action;
        // The lists are copied, so later changes to the caller's lists do not alter the rule. A
        // null list becomes empty and a null message becomes "", so the matchers and toJson never
        // meet a null list or message.
        this.ids = ids == null ? List.of() : new ArrayList<>(ids);
        this.idPrefixes = idPrefixes == null ? List.of() : new ArrayList<>(idPrefixes);
        this.tags = tags == null ? List.of() : new ArrayList<>(tags);
        this.denyMessage = denyMessage == null ? "" : denyMessage;
    }

    public ClassRestrictionAction getAction() {
        return action;
    }

    public String getDenyMessage() {
        return denyMessage;
    }

    /**
     * Each getter call returns a new unmodifiable copy, so callers cannot change the rule through
     * it.
     */
    public List<String> getIds() {
        return List.copyOf(ids);
    }

    public List<String> getIdPrefixes() {
        return List.copyOf(idPrefixes);
    }

    public List<String> getTags() {
        return List.copyOf(tags);
    }

    public boolean matchesItem(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return false;
        // The key is lowercased here and each prefix is lowercased when compared, so prefix
        // matching ignores case on both sides. Example: key minecraft:iron_pickaxe matches prefix
        // "Minecraft:iron_". Exact IDs are compared with equalsIgnoreCase.
        String id = key.toString().toLowerCase(Locale.ROOT);

        for (String exact : ids) {
            if (id.equalsIgnoreCase(exact)) return true;
        }
        for (String prefix : idPrefixes) {
            // Blank prefixes are skipped, because an empty prefix would make startsWith match
            // every ID.
            if (!prefix.isBlank() && id.startsWith(prefix.toLowerCase(Locale.ROOT))) return true;
        }
        for (String tagStr : tags) {
            // Tag strings may carry a leading #. A tag that normalizes to null is skipped, so one
            // unusable tag disables only itself and the remaining tags are still tried.
            ResourceLocation loc = normalizeTagLocation(tagStr);
            if (loc == null) continue;
            if (item.m_204114_().m_203656_(TagKey.m_203882_(Registries.f_256913_, loc))) {
                return true;
            }
        }

        return false;
    }

    public boolean matchesBlock(Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        // Uses the same three-stage order as matchesItem (exact, prefix, tag), applied to the
        // block's registry key; an unregistered block matches nothing.
        if (key == null) return false;
        String id = key.toString().toLowerCase(Locale.ROOT);

        for (String exact : ids) {
            if (id.equalsIgnoreCase(exact)) return true;
        }
        for (String prefix : idPrefixes) {
            if (!prefix.isBlank() && id.startsWith(prefix.toLowerCase(Locale.ROOT))) return true;
        }
        for (String tagStr : tags) {
            ResourceLocation loc = normalizeTagLocation(tagStr);
            if (loc == null) continue;
            if (block.m_204297_().m_203656_(TagKey.m_203882_(Registries.f_256747_, loc))) {
                return true;
            }
        }

        return false;
    }

    public boolean matchesEntityType(EntityType<?> entityType) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        // Uses the same three-stage order as matchesItem, applied to the entity type's registry
        // key; an unregistered type matches nothing.
        if (key == null) return false;
        String id = key.toString().toLowerCase(Locale.ROOT);

        for (String exact : ids) {
            if (id.equalsIgnoreCase(exact)) return true;
        }
        for (String prefix : idPrefixes) {
            if (!prefix.isBlank() && id.startsWith(prefix.toLowerCase(Locale.ROOT))) return true;
        }
        for (String tagStr : tags) {
            ResourceLocation loc = normalizeTagLocation(tagStr);
            if (loc == null) continue;
            if (entityType.m_204041_().m_203656_(TagKey.m_203882_(Registries.f_256939_, loc))) {
                return true;
            }
        }

        return false;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // The action is written as its lowercased enum name, e.g. CRAFT_RESULT becomes
        // "craft_result". That is one of the spellings fromString accepts, so fromJson reads it
        // back.
        json.addProperty("action", action.name().toLowerCase(Locale.ROOT));
        writeStringArray(json, "ids", ids);
        writeStringArray(json, "idPrefixes", idPrefixes);
        writeStringArray(json, "tags", tags);
        // A blank message is left out of the JSON, and fromJson then defaults it to "".
        if (!denyMessage.isBlank()) {
            json.addProperty("message", denyMessage);
        }
        return json;
    }

    public static ClassRestrictionRule fromJson(JsonObject json) {
        // A missing action reads as "", which fromString maps to null. The whole rule is then
        // rejected by returning null, so callers must handle a null result.
        ClassRestrictionAction action = ClassRestrictionAction.fromString(
            json.has("action") ? json.get("action").getAsString() : ""
        );
        if (action == null) {
            return null;
        }

        List<String> ids = readStringArray(json, "ids");
        List<String> prefixes = readStringArray(json, "idPrefixes");
        List<String> tags = readStringArray(json, "tags");
        String message = json.has("message") ? json.get("message").getAsString() : "";
        return new ClassRestrictionRule(action, ids, prefixes, tags, message);
    }

    /**
     * Writes action, ids, prefixes, tags and message in this order. fromNetwork reads them in the
     * same order, so a change to one method must be mirrored in the other.
     */
    public void toNetwork(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        writeStringList(buf, ids);
        writeStringList(buf, idPrefixes);
        writeStringList(buf, tags);
        buf.m_130070_(denyMessage);
    }

    public static ClassRestrictionRule fromNetwork(FriendlyByteBuf buf) {
        ClassRestrictionAction action = buf.m_130066_(ClassRestrictionAction.class);
        List<String> ids = readStringList(buf);
        List<String> prefixes = readStringList(buf);
        List<String> tags = readStringList(buf);
        String message = buf.m_130277_();
        return new ClassRestrictionRule(action, ids, prefixes, tags, message);
    }

    private static void writeStringArray(JsonObject json, String key, List<String> values) {
        JsonArray arr = new JsonArray();
        for (String v : values) {
            if (v != null && !v.isBlank()) {
                arr.add(v);
            }
        }
        // Null and blank entries are dropped. A list with nothing left writes no key at all, which
        // readStringArray reads back as an empty list.
        if (arr.size() > 0) {
            json.add(key, arr);
        }
    }

    private static List<String> readStringArray(JsonObject json, String key) {
        List<String> out = new ArrayList<>();
        if (!json.has(key)) {
            return out;
        }
        json.getAsJsonArray(key).forEach(e -> {
            String s = e.getAsString();
            if (!s.isBlank()) {
                out.add(s);
            }
        });
        return out;
    }

    private static void writeStringList(FriendlyByteBuf buf, List<String> values) {
        // Each list goes out as a count followed by that many strings. readStringList uses the
        // count to know where the next field starts.
        buf.m_130130_(values.size());
        for (String value : values) {
            buf.m_130070_(value);
        }
    }

    private static ResourceLocation normalizeTagLocation(String raw) {
        if (raw == null) {
            return null;
        }
        String cleaned = raw.trim();
        // Strips one leading #, so "#minecraft:pickaxes" and "minecraft:pickaxes" name the same
        // tag. Text that is blank after trimming gives null.
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned.isBlank() ? null : ResourceLocation.m_135820_(cleaned);
    }

    private static List<String> readStringList(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            out.add(buf.m_130277_());
        }
        return out;
    }
}
