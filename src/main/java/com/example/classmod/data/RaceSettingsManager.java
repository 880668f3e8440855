/*
 * Holds race selection flags and a list of race entries. Each entry is a pipe-separated string
 * whose first field is the race id and whose fourth and fifth fields list allowed class and skill
 * ids. loadDefaultsFromConfig copies values from ClassConfig through setSettings, which also
 * removes duplicate entries. The plain getters count a flag as on only when both the stored value
 * and the live config value are on, while the Raw variants return the stored flag alone.
 * isClassAllowed and isSkillAllowed rebuild the per-race rules from the entries on every call.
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

public final class RaceSettingsManager {
    private static boolean raceSelectionEnabled = true;
    private static boolean raceRequiredBeforeClassSelection = true;
    private static boolean raceRequiredBeforeSideSelection = true;
    /**
     * Each entry is split on '|': field 1 is the id, and fields 4 and 5 are comma-separated class
     * and skill ids. Fields 2 and 3 are not read in this class.
     */
    private static List<String> raceEntries = new ArrayList<>();

    private RaceSettingsManager() {
    }

    public static synchronized void loadDefaultsFromConfig() {
        setSettings(
            ClassConfig.ENABLE_RACE_SELECTION.get(),
            ClassConfig.REQUIRE_RACE_BEFORE_CLASS_SELECTION.get(),
            ClassConfig.REQUIRE_RACE_BEFORE_SIDE_SELECTION.get(),
            ClassConfig.getConfiguredRaceEntries()
        );
    }

    public static synchronized void setSettings(boolean enabled,
                                                boolean requiredBeforeClass,
                                                boolean requiredBeforeSide,
                                                List<String> entries) {
        raceSelectionEnabled = enabled;
        raceRequiredBeforeClassSelection = requiredBeforeClass;
        raceRequiredBeforeSideSelection = requiredBeforeSide;
        // Replaces the list with a sanitized copy. An empty or wholly invalid list becomes the
        // three built-in races.
        raceEntries = sanitizeEntries(entries);
    }

    public static synchronized boolean isRaceSelectionEnabled() {
        // Returns true only if both the config switch and the stored setting are on, so
        // setSettings cannot turn this on while the config has it off.
        return ClassConfig.ENABLE_RACE_SELECTION.get() && raceSelectionEnabled;
    }

    public static synchronized boolean isRaceRequiredBeforeClassSelection() {
        return ClassConfig.REQUIRE_RACE_BEFORE_CLASS_SELECTION.get() && raceRequiredBeforeClassSelection;
    }

    public static synchronized boolean isRaceRequiredBeforeSideSelection() {
        return ClassConfig.REQUIRE_RACE_BEFORE_SIDE_SELECTION.get() && raceRequiredBeforeSideSelection;
    }

    public static synchronized boolean isRaceSelectionEnabledRaw() {
        return raceSelectionEnabled;
    }

    public static synchronized boolean isRaceRequiredBeforeClassSelectionRaw() {
        return raceRequiredBeforeClassSelection;
    }

    public static synchronized boolean isRaceRequiredBeforeSideSelectionRaw() {
        return raceRequiredBeforeSideSelection;
    }

    public static synchronized List<String> getRaceEntries() {
        return List.copyOf(raceEntries);
    }

    /**
     * Returns ids in entry order. sanitizeEntries already drops blank and repeated ids, so this
     * list has no repeats.
     */
    public static synchronized List<String> getRaceIds() {
        List<String> ids = new ArrayList<>();
        for (String entry : raceEntries) {
            String id = parseRaceId(entry);
            if (!id.isBlank()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Allows the class by default when either id is blank, the race is unknown or the race's class
     * list is empty. For example, the entry "elf|Elf|desc|mage,ranger" allows "Mage" (sanitized to
     * "mage") but not "warrior".
     */
    public static synchronized boolean isClassAllowed(String raceId, String classId) {
        if (raceId == null || raceId.isBlank() || classId == null || classId.isBlank()) {
            return true;
        }

        RaceRules rules = getRulesByRaceId().get(sanitizeId(raceId));
        if (rules == null || rules.allowedClassIds().isEmpty()) {
            return true;
        }

        return rules.allowedClassIds().contains(sanitizeId(classId));
    }

    /**
     * Follows the same rules as isClassAllowed, but compares skill ids after
     * EpicFightSkillEntry.normalizeSkillId, the same form parseSkillList stores.
     */
    public static synchronized boolean isSkillAllowed(String raceId, String skillId) {
        if (raceId == null || raceId.isBlank() || skillId == null || skillId.isBlank()) {
            return true;
        }

        RaceRules rules = getRulesByRaceId().get(sanitizeId(raceId));
        if (rules == null || rules.allowedSkillIds().isEmpty()) {
            return true;
        }

        return rules.allowedSkillIds().contains(EpicFightSkillEntry.normalizeSkillId(skillId));
    }

    public static synchronized Map<String, RaceRules> getRulesByRaceId() {
        Map<String, RaceRules> out = new LinkedHashMap<>();
        for (String entry : raceEntries) {
            // A limit of -1 keeps trailing empty fields, so an entry ending in '|' still has every
            // position up to that point.
            String[] parts = entry.split("\\|", -1);
            String id = parts.length > 0 ? sanitizeId(parts[0]) : "";
            if (id.isBlank()) {
                continue;
            }

            Set<String> allowedClasses = parseIdList(parts.length > 3 ? parts[3] : "");
            Set<String> allowedSkills = parseSkillList(parts.length > 4 ? parts[4] : "");
            // The key matches parseRaceId's result, so sanitizeEntries has already ensured each id
            // appears once.
            out.put(id, new RaceRules(allowedClasses, allowedSkills));
        }
        return out;
    }

    public static List<ClassAttribute> getAttributes(String raceId) {
        return List.of();
    }

    public static List<SelectionBonusSupport.EffectRule> getEffects(String raceId) {
        return List.of();
    }

    public static List<String> getCommands(String raceId) {
        return List.of();
    }

    public static List<SelectionBonusSupport.EffectRule> getAllConfiguredEffects() {
        return List.of();
    }

    /**
     * Takes the text before the first '|', trimmed, lowercased and without a leading '#'. For
     * example, " #Elf|Elf|..." gives "elf", and null gives an empty string.
     */
    public static String parseRaceId(String raw) {
        if (raw == null) {
            return "";
        }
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
        if (raw == null || raw.isBlank()) {
            return out;
        }
        // Each comma-separated token is sanitized and blank ones are skipped. For example, "Mage,
        // ,#Rogue" gives mage and rogue.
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
        if (raw == null || raw.isBlank()) {
            return out;
        }
        String[] tokens = raw.split(",");
        for (String token : tokens) {
            String id = EpicFightSkillEntry.normalizeSkillId(token);
            if (!id.isBlank()) {
                out.add(id);
            }
        }
        return out;
    }

    private static String sanitizeId(String raw) {
        if (raw == null) {
            return "";
        }
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }

    /**
     * Keeps the first entry for each race id, trimmed but otherwise as written. Blank lines and
     * entries with a blank id are skipped.
     */
    private static List<String> sanitizeEntries(List<String> entries) {
        LinkedHashSet<String> uniqueById = new LinkedHashSet<>();
        List<String> out = new ArrayList<>();

        if (entries != null) {
            for (String raw : entries) {
                if (raw == null || raw.trim().isEmpty()) {
                    continue;
                }

                String normalized = raw.trim();
                String id = parseRaceId(normalized);
                if (id.isBlank() || uniqueById.contains(id)) {
                    continue;
                }

                uniqueById.add(id);
                out.add(normalized);
            }
        }

        // Fallback so the stored list is never empty after setSettings.
        if (out.isEmpty()) {
            out.add("human|Human|Versatile and ambitious people adapted to many lands|");
            out.add("elf|Elf|Ancient race attuned to magic, forests and forgotten lore|");
            out.add("dwarf|Dwarf|Stubborn mountain folk known for craft, stone and steel|");
        }

        return out;
    }

    /**
     * Allowed class and skill ids for one race, where an empty set means no restriction.
     */
    public record RaceRules(Set<String> allowedClassIds, Set<String> allowedSkillIds) {
    }
}
