/*
 * Client-side mirror of the player's class choice, character profile and Epic Fight progress, kept
 * in static fields. setCurrentClass overwrites every field at once, turning null text or lists
 * into empty ones and clamping numbers to zero or above. reset restores the same defaults the
 * field initializers give. Getters read fields directly, and no method here is synchronized.
 */
package com.example.classmod.client;

import java.util.ArrayList;
import java.util.List;

public class ClientClassData {
    private static String currentClassId = "";
    private static boolean hasSelectedClass = false;
    private static String quenta = "";
    private static String fullName = "";
    private static String character = "";
    private static int age = 0;
    private static String appearanceDescription = "";
    private static String shortBiography = "";
    private static String raceId = "";
    private static String sideId = "";
    /**
     * Separate from epicFightPointsEarnedTotal; only the earned total feeds the next-point cost
     * formula.
     */
    private static int epicFightSkillPoints = 0;
    private static double epicFightSkillXp = 0;
    /**
     * Count of points earned so far, which sets how much XP the next point costs.
     */
    private static int epicFightPointsEarnedTotal = 0;
    private static int epicFightTrainingBoostCharges = 0;
    private static List<String> unlockedEpicFightSkills = new ArrayList<>();

    public static String getCurrentClassId() {
        return currentClassId;
    }

    public static boolean hasSelectedClass() {
        return hasSelectedClass;
    }

    public static String getQuenta() {
        return quenta;
    }

    public static String getFullName() {
        return fullName;
    }

    public static String getCharacter() {
        return character;
    }

    public static int getAge() {
        return age;
    }

    public static String getAppearanceDescription() {
        return appearanceDescription;
    }

    public static String getShortBiography() {
        return shortBiography;
    }

    public static String getSideId() {
        return sideId;
    }

    public static String getRaceId() {
        return raceId;
    }

    public static int getEpicFightSkillPoints() {
        return epicFightSkillPoints;
    }

    public static double getEpicFightSkillXp() {
        return epicFightSkillXp;
    }

    public static int getEpicFightTrainingBoostCharges() {
        return epicFightTrainingBoostCharges;
    }

    /**
     * Cost grows 20% per point already earned: round(140 * 1.2^n), clamped to 140..20000. With n =
     * 0 it is 140; with n = 3 it is 140 * 1.728 = 241.92, so 242. From n = 28 on (about 23078) it
     * is capped at 20000, and a huge n gives Infinity, which Math.round turns into Long.MAX_VALUE
     * and the cap still holds.
     */
    public static int getEpicFightXpRequiredForNextPoint() {
        double raw = 140.0 * Math.pow(1.20, Math.max(0, epicFightPointsEarnedTotal));
        long rounded = Math.round(raw);
        return (int) Math.max(140, Math.min(20000, rounded));
    }

    public static List<String> getUnlockedEpicFightSkills() {
        // Returns a fresh copy, so callers cannot alter the stored list.
        return new ArrayList<>(unlockedEpicFightSkills);
    }

    /**
     * Complete only when the four text fields hold non-whitespace text and age is above zero;
     * quenta, race and side are not checked.
     */
    public static boolean hasCompleteCharacterProfile() {
        return !fullName.isBlank()
                && !character.isBlank()
                && age > 0
                && !appearanceDescription.isBlank()
                && !shortBiography.isBlank();
    }

    /**
     * classId is stored as given, so unlike the other text fields it can become null and
     * getCurrentClassId would then return null.
     */
    public static void setCurrentClass(String classId, boolean hasChosen, String newQuenta,
                                       String newFullName,
                                       String newCharacter,
                                       int newAge,
                                       String newAppearanceDescription,
                                       String newShortBiography,
                                       String selectedRaceId,
                                       String selectedSideId,
                                       int newEpicFightSkillPoints,
                                       double newEpicFightSkillXp,
                                       int newEpicFightPointsEarnedTotal,
                                       int newEpicFightTrainingBoostCharges,
                                       List<String> newUnlockedEpicFightSkills) {
        currentClassId = classId;
        hasSelectedClass = hasChosen;
        quenta = newQuenta == null ? "" : newQuenta;
        fullName = newFullName == null ? "" : newFullName;
        character = newCharacter == null ? "" : newCharacter;
        // A negative age becomes 0, which hasCompleteCharacterProfile treats as missing.
        age = Math.max(0, newAge);
        appearanceDescription = newAppearanceDescription == null ? "" : newAppearanceDescription;
        shortBiography = newShortBiography == null ? "" : newShortBiography;
        raceId = selectedRaceId == null ? "" : selectedRaceId;
        sideId = selectedSideId == null ? "" : selectedSideId;
        epicFightSkillPoints = Math.max(0, newEpicFightSkillPoints);
        epicFightSkillXp = Math.max(0, newEpicFightSkillXp);
        epicFightPointsEarnedTotal = Math.max(0, newEpicFightPointsEarnedTotal);
        epicFightTrainingBoostCharges = Math.max(0, newEpicFightTrainingBoostCharges);
        // Copies the incoming list so later changes to the caller's list do not reach this state.
        unlockedEpicFightSkills = newUnlockedEpicFightSkills == null ? new ArrayList<>() : new ArrayList<>(newUnlockedEpicFightSkills);
    }

    public static void reset() {
        currentClassId = "";
        hasSelectedClass = false;
        quenta = "";
        fullName = "";
        character = "";
        age = 0;
        appearanceDescription = "";
        shortBiography = "";
        raceId = "";
        sideId = "";
        epicFightSkillPoints = 0;
        epicFightSkillXp = 0;
        epicFightPointsEarnedTotal = 0;
        epicFightTrainingBoostCharges = 0;
        unlockedEpicFightSkills = new ArrayList<>();
    }
}
