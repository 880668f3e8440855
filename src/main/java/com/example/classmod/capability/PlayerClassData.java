/*
 * Holds one player's persistent role-play state: chosen class, race and side, a character profile
 * with a longer free-text quenta, and Epic Fight progression made of XP, spendable points, a
 * lifetime point count, training boost charges and unlocked skill ids. Setters and deserialization
 * pass text through sanitizers that turn line breaks into spaces, trim and truncate, and
 * lower-case ids, so stored values stay within the MAX_* limits whichever path wrote them.
 * Progression advances through addEpicFightSkillXp, whose per-point cost rises with the lifetime
 * count, and points are spent through unlockEpicFightSkill. serializeNBT, deserializeNBT and
 * copyFrom each cover every field.
 */
package com.example.classmod.capability;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraftforge.common.util.INBTSerializable;

public class PlayerClassData implements INBTSerializable<CompoundTag> {
    /**
     * Limits are enforced by truncation in the sanitizers, never by rejecting input.
     */
    public static final int MAX_QUENTA_LENGTH = 2048;
    public static final int MAX_NAME_LENGTH = 64;
    public static final int MAX_CHARACTER_LENGTH = 80;
    public static final int MAX_DESCRIPTION_LENGTH = 180;
    public static final int MAX_BIO_LENGTH = 2048;

    /**
     * setClassId keeps hasSelectedClass in step with emptiness of this value, whereas
     * deserializeNBT reads both exactly as stored.
     */
    private String classId = "";
    private boolean hasSelectedClass = false;
    private long classSelectedTime = 0L;
    private String quenta = "";
    private String fullName = "";
    private String character = "";
    private int age = 0;
    private String appearanceDescription = "";
    private String shortBiography = "";
    private String raceId = "";
    private String sideId = "";
    /**
     * Spendable points; epicFightPointsEarnedTotal instead counts every point ever granted, is not
     * reduced by spending, and only resetEpicFightProgress zeroes it, which is what makes the XP
     * cost keep rising.
     */
    private int epicFightSkillPoints = 0;
    private double epicFightSkillXp = 0.0;
    private int epicFightPointsEarnedTotal = 0;
    private int epicFightTrainingBoostCharges = 0;
    /**
     * Insertion-ordered, so serialization writes skills in unlock order; entries are always ids
     * already normalized by sanitizeSkillId.
     */
    private Set<String> unlockedEpicFightSkills = new LinkedHashSet<>();

    private static final double EPIC_FIGHT_XP_BASE = 140.0;
    private static final double EPIC_FIGHT_XP_RATIO = 1.20;

    public String getClassId() {
        return classId;
    }
    
    /**
     * Null becomes empty, the selected flag follows whether the id is empty, and the timestamp is
     * refreshed even when the class is being cleared.
     */
    public void setClassId(String classId) {
        this.classId = classId != null ? classId : "";
        this.hasSelectedClass = !this.classId.isEmpty();
        this.classSelectedTime = System.currentTimeMillis();
    }
    
    public boolean hasSelectedClass() {
        return hasSelectedClass;
    }
    
    public long getClassSelectedTime() {
        return classSelectedTime;
    }

    /**
     * The skill set is duplicated rather than shared, so later unlocks on either object do not
     * affect the other.
     */
    public void copyFrom(PlayerClassData source) {
        this.classId = source.classId;
        this.hasSelectedClass = source.hasSelectedClass;
        this.classSelectedTime = source.classSelectedTime;
        this.quenta = source.quenta;
        this.fullName = source.fullName;
        this.character = source.character;
        this.age = source.age;
        this.appearanceDescription = source.appearanceDescription;
        this.shortBiography = source.shortBiography;
        this.raceId = source.raceId;
        this.sideId = source.sideId;
        this.epicFightSkillPoints = source.epicFightSkillPoints;
        this.epicFightSkillXp = source.epicFightSkillXp;
        this.epicFightPointsEarnedTotal = source.epicFightPointsEarnedTotal;
        this.epicFightTrainingBoostCharges = source.epicFightTrainingBoostCharges;
        this.unlockedEpicFightSkills = new LinkedHashSet<>(source.unlockedEpicFightSkills);
    }

    public String getQuenta() {
        return quenta;
    }

    public void setQuenta(String quenta) {
        this.quenta = sanitizeQuenta(quenta);
    }

    /**
     * Line breaks become spaces before trimming, then the text is cut to 2048 chars; for example "
     * a\nb  " becomes "a b".
     */
    public static String sanitizeQuenta(String value) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('\r', ' ').replace('\n', ' ').trim();
        if (normalized.length() > MAX_QUENTA_LENGTH) {
            normalized = normalized.substring(0, MAX_QUENTA_LENGTH);
        }
        return normalized;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCharacter() {
        return character;
    }

    public int getAge() {
        return age;
    }

    public String getAppearanceDescription() {
        return appearanceDescription;
    }

    public String getShortBiography() {
        return shortBiography;
    }

    public void setCharacterProfile(String fullName, String character, int age, String appearanceDescription, String shortBiography) {
        // Captured before the profile is overwritten so that a longer existing quenta can be kept.
        String previousQuenta = sanitizeQuenta(this.quenta);
        this.fullName = sanitizeLine(fullName, MAX_NAME_LENGTH);
        this.character = sanitizeLine(character, MAX_CHARACTER_LENGTH);
        // Clamped to 1..120, so 0 becomes 1 and 150 becomes 120; after this setter the age check
        // in hasCompleteCharacterProfile always passes.
        this.age = Math.max(1, Math.min(120, age));
        this.appearanceDescription = sanitizeLine(appearanceDescription, MAX_DESCRIPTION_LENGTH);
        this.shortBiography = sanitizeLine(shortBiography, MAX_BIO_LENGTH);
        // The quenta follows the new biography unless the old quenta was non-blank and longer: a
        // 500-char quenta survives a 120-char biography, while a 300-char biography replaces a
        // 200-char quenta.
        this.quenta = this.shortBiography;
        if (!previousQuenta.isBlank() && previousQuenta.length() > this.quenta.length()) {
            this.quenta = previousQuenta;
        }
    }

    /**
     * The quenta plays no part here; only the four text fields and a positive age are checked.
     */
    public boolean hasCompleteCharacterProfile() {
        return !fullName.isBlank()
            && !character.isBlank()
            && age > 0
            && !appearanceDescription.isBlank()
            && !shortBiography.isBlank();
    }

    public void clearCharacterProfile() {
        this.fullName = "";
        this.character = "";
        this.age = 0;
        this.appearanceDescription = "";
        this.shortBiography = "";
        this.quenta = "";
    }

    public String getSideId() {
        return sideId;
    }

    public String getRaceId() {
        return raceId;
    }

    public void setRaceId(String raceId) {
        this.raceId = sanitizeChoiceId(raceId);
    }

    public void setSideId(String sideId) {
        this.sideId = sanitizeChoiceId(sideId);
    }

    public int getEpicFightSkillPoints() {
        return epicFightSkillPoints;
    }

    public double getEpicFightSkillXp() {
        return epicFightSkillXp;
    }

    public int getEpicFightTrainingBoostCharges() {
        return epicFightTrainingBoostCharges;
    }

    public int getEpicFightPointsEarnedTotal() {
        return epicFightPointsEarnedTotal;
    }

    public int getEpicFightXpRequiredForNextPoint() {
        // With base 140 and ratio 1.20: 0 points earned costs 140 XP, 1 costs 168, 2 costs 202
        // (201.6 rounded), 3 costs 242; from 28 earned points the raw value exceeds 20,000 and the
        // cap applies.
        double required = EPIC_FIGHT_XP_BASE * Math.pow(EPIC_FIGHT_XP_RATIO, Math.max(0, epicFightPointsEarnedTotal));
        return Math.max(140, (int) Math.min(20_000L, Math.round(required)));
    }

    public Set<String> getUnlockedEpicFightSkills() {
        // Returns a copy, so callers cannot change the unlocked set except through
        // unlockEpicFightSkill or resetEpicFightProgress.
        return new LinkedHashSet<>(unlockedEpicFightSkills);
    }

    /**
     * The argument is normalized first, so "Roll" matches a stored "epicfight:roll".
     */
    public boolean hasUnlockedEpicFightSkill(String skillId) {
        return unlockedEpicFightSkills.contains(sanitizeSkillId(skillId));
    }

    public void resetEpicFightProgress() {
        this.epicFightSkillPoints = 0;
        this.epicFightSkillXp = 0.0;
        this.epicFightPointsEarnedTotal = 0;
        this.epicFightTrainingBoostCharges = 0;
        this.unlockedEpicFightSkills.clear();
    }

    /**
     * A boost charge doubles the whole amount of one call and is used up once per call, not per
     * point; non-positive amounts consume nothing. The loop may grant several points and re-reads
     * the cost after each, since it grows with the lifetime total. Example: 0 earned, 0 stored XP,
     * one charge, adding 100 gives 200; 140 buys one point, 60 remains, the next cost of 168 stops
     * the loop, and 1 is returned.
     */
    public int addEpicFightSkillXp(double amount) {
        if (amount <= 0.0) {
            return 0;
        }
        double gained = amount;
        if (epicFightTrainingBoostCharges > 0) {
            gained = amount * 2.0;
            epicFightTrainingBoostCharges--;
        }
        epicFightSkillXp += gained;
        int points = 0;
        int required = getEpicFightXpRequiredForNextPoint();
        while (epicFightSkillXp >= required) {
            epicFightSkillXp -= required;
            epicFightSkillPoints++;
            epicFightPointsEarnedTotal++;
            points++;
            required = getEpicFightXpRequiredForNextPoint();
        }
        return points;
    }

    public void addEpicFightTrainingBoostCharges(int amount) {
        if (amount <= 0) {
            return;
        }
        this.epicFightTrainingBoostCharges = Math.min(999, this.epicFightTrainingBoostCharges + amount);
    }

    /**
     * Fails without spending when the id is blank, already unlocked or unaffordable; a negative
     * cost passes the affordability check and Math.max makes it deduct nothing.
     */
    public boolean unlockEpicFightSkill(String skillId, int cost) {
        String normalized = sanitizeSkillId(skillId);
        if (normalized.isBlank() || unlockedEpicFightSkills.contains(normalized) || epicFightSkillPoints < cost) {
            return false;
        }
        epicFightSkillPoints -= Math.max(0, cost);
        unlockedEpicFightSkills.add(normalized);
        return true;
    }

    /**
     * Trims, lower-cases with the root locale and strips one leading '#', so " #North " becomes
     * "north" and "##a" becomes "#a".
     */
    private static String sanitizeChoiceId(String raw) {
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
     * Ids without a namespace get the epicfight one: " Roll " becomes "epicfight:roll",
     * "mymod:dash" is kept, and blank input yields an empty string that callers treat as invalid.
     */
    private static String sanitizeSkillId(String raw) {
        if (raw == null) {
            return "";
        }
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.isBlank()) {
            return "";
        }
        if (!cleaned.contains(":")) {
            cleaned = "epicfight:" + cleaned;
        }
        return cleaned;
    }

    private static String sanitizeLine(String value, int maxLen) {
        if (value == null) {
            return "";
        }
        String normalized = value.replace('\r', ' ').replace('\n', ' ').trim();
        if (normalized.length() > maxLen) {
            normalized = normalized.substring(0, maxLen);
        }
        return normalized;
    }

    /**
     * Each field is written under a key equal to its field name, and the skill set as a list of
     * strings in set order.
     */
    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("classId", classId);
        tag.m_128379_("hasSelectedClass", hasSelectedClass);
        tag.m_128356_("classSelectedTime", classSelectedTime);
        tag.m_128359_("quenta", quenta);
        tag.m_128359_("fullName", fullName);
        tag.m_128359_("character", character);
        tag.m_128405_("age", age);
        tag.m_128359_("appearanceDescription", appearanceDescription);
        tag.m_128359_("shortBiography", shortBiography);
        tag.m_128359_("raceId", raceId);
        tag.m_128359_("sideId", sideId);
        tag.m_128405_("epicFightSkillPoints", epicFightSkillPoints);
        tag.m_128347_("epicFightSkillXp", epicFightSkillXp);
        tag.m_128405_("epicFightPointsEarnedTotal", epicFightPointsEarnedTotal);
        tag.m_128405_("epicFightTrainingBoostCharges", epicFightTrainingBoostCharges);
        ListTag unlockedSkillsTag = new ListTag();
        for (String skillId : unlockedEpicFightSkills) {
            unlockedSkillsTag.add(StringTag.m_129297_(skillId));
        }
        tag.m_128365_("unlockedEpicFightSkills", unlockedSkillsTag);
        return tag;
    }

    /**
     * Reading re-applies the sanitizers and floors numeric fields at zero, so hand-edited data
     * cannot exceed the limits; classId and hasSelectedClass are taken as stored, and age is only
     * floored at 0, not forced into 1..120.
     */
    @Override
    public void deserializeNBT(CompoundTag tag) {
        this.classId = tag.m_128461_("classId");
        this.hasSelectedClass = tag.m_128471_("hasSelectedClass");
        this.classSelectedTime = tag.m_128454_("classSelectedTime");
        this.quenta = sanitizeQuenta(tag.m_128461_("quenta"));
        this.fullName = sanitizeLine(tag.m_128461_("fullName"), MAX_NAME_LENGTH);
        this.character = sanitizeLine(tag.m_128461_("character"), MAX_CHARACTER_LENGTH);
        this.age = Math.max(0, tag.m_128451_("age"));
        this.appearanceDescription = sanitizeLine(tag.m_128461_("appearanceDescription"), MAX_DESCRIPTION_LENGTH);
        this.shortBiography = sanitizeLine(tag.m_128461_("shortBiography"), MAX_BIO_LENGTH);
        this.raceId = sanitizeChoiceId(tag.m_128461_("raceId"));
        this.sideId = sanitizeChoiceId(tag.m_128461_("sideId"));
        this.epicFightSkillPoints = Math.max(0, tag.m_128451_("epicFightSkillPoints"));
        this.epicFightSkillXp = Math.max(0.0, tag.m_128459_("epicFightSkillXp"));
        this.epicFightPointsEarnedTotal = Math.max(0, tag.m_128451_("epicFightPointsEarnedTotal"));
        this.epicFightTrainingBoostCharges = Math.max(0, tag.m_128451_("epicFightTrainingBoostCharges"));
        // Cleared first so that loading into an existing object replaces its skills instead of
        // merging them.
        this.unlockedEpicFightSkills.clear();
        ListTag unlockedSkillsTag = tag.m_128437_("unlockedEpicFightSkills", 8);
        for (int i = 0; i < unlockedSkillsTag.size(); i++) {
            String skillId = sanitizeSkillId(unlockedSkillsTag.m_128778_(i));
            if (!skillId.isBlank()) {
                unlockedEpicFightSkills.add(skillId);
            }
        }
        // A stored quenta with no biography fills the biography, letting
        // hasCompleteCharacterProfile see it.
        if (this.shortBiography.isBlank() && !this.quenta.isBlank()) {
            this.shortBiography = sanitizeLine(this.quenta, MAX_BIO_LENGTH);
        }
    }
}
