/*
 * Pairs a skill-slot name with a skill ID and normalizes both in the constructor, so JSON, network
 * and direct construction all give the same canonical form. JSON input may be an object with slot
 * and skill fields. It may also be a bare string, treated as a dodge skill, or null, which gives
 * an empty dodge entry. isEmpty flags entries whose skill cannot be used.
 */
package com.example.classmod.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * One Epic Fight skill assignment for a skill slot.
 */
public class EpicFightSkillEntry {
    private static final int MAX_ID_LENGTH = 255;
    private static final Set<String> KNOWN_SLOTS = Set.of(
        "dodge",
        "passive1",
        "passive2",
        "passive3",
        "weapon_passive",
        "weapon_innate",
        "guard",
        "knockdown_wakeup",
        "mover",
        "identity"
    );

    private final String slot;
    private final String skillId;

    public EpicFightSkillEntry(String slot, String skillId) {
        this.slot = normalizeSlot(slot);
        this.skillId = normalizeSkillId(skillId);
    }

    public String getSlot() {
        return slot;
    }

    public String getSkillId() {
        return skillId;
    }

    public boolean isEmpty() {
        // normalizeSlot never returns blank, so this is true exactly when the skill ID is blank.
        return slot.isBlank() || skillId.isBlank();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("slot", slot);
        o.addProperty("skill", skillId);
        return o;
    }

    public static EpicFightSkillEntry fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new EpicFightSkillEntry("dodge", "");
        }
        // A bare string such as "roll" becomes slot dodge with skill epicfight:roll after
        // normalization.
        if (element.isJsonPrimitive()) {
            return new EpicFightSkillEntry("dodge", element.getAsString());
        }

        JsonObject json = element.getAsJsonObject();
        String slot = json.has("slot") ? json.get("slot").getAsString() : "dodge";
        String skill = json.has("skill") ? json.get("skill").getAsString() : "";
        return new EpicFightSkillEntry(slot, skill);
    }

    public void toNetwork(FriendlyByteBuf buf) {
        // Both strings are capped at MAX_ID_LENGTH on write and on read, and are sent slot first,
        // then skill.
        buf.m_130072_(slot, MAX_ID_LENGTH);
        buf.m_130072_(skillId, MAX_ID_LENGTH);
    }

    public static EpicFightSkillEntry fromNetwork(FriendlyByteBuf buf) {
        return new EpicFightSkillEntry(
            buf.m_130136_(MAX_ID_LENGTH),
            buf.m_130136_(MAX_ID_LENGTH)
        );
    }

    public static String normalizeSlot(String raw) {
        if (raw == null) {
            return "dodge";
        }
        // Example: " Weapon Innate " becomes "weapon_innate"; null or blank input gives "dodge".
        String cleaned = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if (cleaned.isBlank()) {
            return "dodge";
        }
        return KNOWN_SLOTS.contains(cleaned) ? cleaned : cleaned;
    }

    public static String normalizeSkillId(String raw) {
        if (raw == null) {
            return "";
        }

        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.isBlank()) {
            return "";
        }

        // IDs without a namespace get epicfight:, so "Step" becomes "epicfight:step"; IDs that
        // already contain a colon keep their namespace.
        if (!cleaned.contains(":")) {
            cleaned = "epicfight:" + cleaned;
        }

        ResourceLocation loc = ResourceLocation.m_135820_(cleaned);
        // A null parse result gives an empty ID, which isEmpty then reports.
        return loc != null ? loc.toString() : "";
    }
}
