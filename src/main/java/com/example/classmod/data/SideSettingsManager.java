/*
 * Holds the side selection settings as synchronized static state: two flags and a list of
 * pipe-separated side entries, replaced together by setSettings or loadDefaultsFromConfig. Each
 * entry starts with a side id and can carry comma lists of allowed class ids in its fifth field
 * and allowed skill ids in its sixth; getRulesBySideId reparses these on every call, and
 * isClassAllowed and isSkillAllowed check against them. The public enable and require checks also
 * demand the matching ClassConfig value, while the Raw variants report only the stored flag.
 */
package com.example.classmod.data;

import com.example.classmod.config.ClassConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SideSettingsManager {
    /**
     * An empty set means no restriction of that kind for the side.
     */
    public record SideRules(Set<String> allowedClassIds, Set<String> allowedSkillIds) {}

    private static boolean sideSelectionEnabled = true;
    private static boolean sideRequiredBeforeClassSelection = true;
    /**
     * After setSettings this holds at least one entry, each with a distinct parsed id.
     */
    private static List<String> sideEntries = new ArrayList<>();

    private SideSettingsManager() {}

    public static synchronized void loadDefaultsFromConfig() {
        setSettings(
                ClassConfig.ENABLE_SIDE_SELECTION.get(),
                ClassConfig.REQUIRE_SIDE_BEFORE_CLASS_SELECTION.get(),
                ClassConfig.getConfiguredSideEntries()
        );
    }

    public static synchronized void setSettings(boolean enabled, boolean required, List<String> entries) {
        sideSelectionEnabled = enabled;
        sideRequiredBeforeClassSelection = required;
        sideEntries = sanitizeEntries(entries);
    }

    public static synchronized boolean isSideSelectionEnabled() {
        // Both the live ClassConfig value and the stored flag must be true, so either one can turn
        // side selection off.
        return ClassConfig.ENABLE_SIDE_SELECTION.get() && sideSelectionEnabled;
    }

    public static synchronized boolean isSideRequiredBeforeClassSelection() {
        return ClassConfig.REQUIRE_SIDE_BEFORE_CLASS_SELECTION.get() && sideRequiredBeforeClassSelection;
    }

    public static synchronized boolean isSideSelectionEnabledRaw() {
        return sideSelectionEnabled;
    }

    public static synchronized boolean isSideRequiredBeforeClassSelectionRaw() {
        return sideRequiredBeforeClassSelection;
    }

    public static synchronized List<String> getSideEntries() {
        // Returns an unmodifiable copy, so callers cannot change the stored list.
        return List.copyOf(sideEntries);
    }

    public static synchronized List<String> getSideIds() {
        // Ids come back lower-cased without a leading '#', in entry order.
        List<String> ids = new ArrayList<>();
        for (String entry : sideEntries) {
            String id = parseSideId(entry);
            if (!id.isBlank()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static synchronized boolean isClassAllowed(String sideId, String classId) {
        // Missing side or class ids allow everything, as does a side with no entry or an empty
        // class list; e.g. with 'horde|Horde|x|icon|warrior,#rogue', ('Horde', 'ROGUE') is allowed
        // and ('horde', 'mage') is not.
        if (sideId == null || sideId.isBlank() || classId == null || classId.isBlank()) {
            return true;
        }
        SideRules rules = getRulesBySideId().get(sanitizeId(sideId));
        if (rules == null || rules.allowedClassIds().isEmpty()) {
            return true;
        }
        return rules.allowedClassIds().contains(sanitizeId(classId));
    }

    public static synchronized boolean isSkillAllowed(String sideId, String skillId) {
        if (sideId == null || sideId.isBlank() || skillId == null || skillId.isBlank()) {
            return true;
        }
        SideRules rules = getRulesBySideId().get(sanitizeId(sideId));
        if (rules == null || rules.allowedSkillIds().isEmpty()) {
            return true;
        }
        // The skill id goes through the same EpicFightSkillEntry.normalizeSkillId as the stored
        // list, so both sides compare in one form.
        return rules.allowedSkillIds().contains(EpicFightSkillEntry.normalizeSkillId(skillId));
    }

    public static synchronized Map<String, SideRules> getRulesBySideId() {
        Map<String, SideRules> out = new LinkedHashMap<>();
        for (String entry : sideEntries) {
            // The -1 limit keeps trailing empty fields, and entries with fewer than five or six
            // fields simply get empty lists.
            String[] parts = entry.split("\\|", -1);
            String id = parts.length > 0 ? sanitizeId(parts[0]) : "";
            if (id.isBlank()) {
                continue;
            }
            Set<String> allowedClasses = parseIdList(parts.length > 4 ? parts[4] : "");
            Set<String> allowedSkills = parseSkillList(parts.length > 5 ? parts[5] : "");
            out.put(id, new SideRules(allowedClasses, allowedSkills));
        }
        return out;
    }

    public static List<ClassAttribute> getAttributes(String sideId) {
        return List.of();
    }

    public static List<SelectionBonusSupport.EffectRule> getEffects(String sideId) {
        return List.of();
    }

    public static List<String> getCommands(String sideId) {
        return List.of();
    }

    public static List<SelectionBonusSupport.EffectRule> getAllConfiguredEffects() {
        return List.of();
    }

    /**
     * Takes the text before the first '|', trims, lower-cases and drops one leading '#'; e.g. '
     * #Horde|Horde' gives 'horde'.
     */
    public static String parseSideId(String raw) {
        if (raw == null) return "";
        String[] parts = raw.split("\\|", -1);
        String id = parts.length > 0 ? parts[0] : raw;
        String cleaned = id.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }

    private static Set<String> parseIdList(String raw) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (raw == null || raw.isBlank()) return out;
        String[] tokens = raw.split(",");
        for (String token : tokens) {
            String id = sanitizeId(token);
            if (!id.isBlank()) {
                out.add(id);
            }
        }
        return out;
    }

    private static Set<String> parseSkillList(String raw) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (raw == null || raw.isBlank()) return out;
        String[] tokens = raw.split(",");
        for (String token : tokens) {
            String id = EpicFightSkillEntry.normalizeSkillId(token);
            if (!id.isBlank()) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * Same cleanup as parseSideId without the '|' split, so ids read from entries and ids passed
     * by callers compare equal.
     */
    private static String sanitizeId(String raw) {
        if (raw == null) return "";
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }

    private static List<String> sanitizeEntries(List<String> entries) {
        // The first entry for an id wins; a later entry with the same parsed id, e.g. 'Horde|...'
        // after 'horde|...', is dropped, and kept entries retain their original case.
        LinkedHashSet<String> uniqueById = new LinkedHashSet<>();
        List<String> out = new ArrayList<>();
        if (entries != null) {
            for (String raw : entries) {
                if (raw == null || raw.trim().isEmpty()) continue;
                String normalized = raw.trim();
                String id = parseSideId(normalized);
                if (id.isBlank() || uniqueById.contains(id)) continue;
                uniqueById.add(id);
                out.add(normalized);
            }
        }
        // With no usable entries the two default sides are stored, so the list is never empty
        // after setSettings.
        if (out.isEmpty()) {
            out.add("alliance|Alliance|Lawful kingdom faction|classmod:textures/gui/sides/alliance.png");
            out.add("horde|Horde|Free clans and raiders|classmod:textures/gui/sides/horde.png");
        }
        return out;
    }
}
