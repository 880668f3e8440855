/*
 * Grants Epic Fight settings and skills to players by building Epic Fight command strings and
 * running them through the server's command dispatcher. Both apply methods stop early when a
 * needed value is null or Epic Fight is not loaded. They then build one command source and send
 * each command through run, which logs a failure and lets the remaining commands continue. The
 * curated PROGRESSION_SKILLS list is the lookup table both for re-adding saved unlocks and for
 * pricing them through the two getProgressionSkillCost overloads.
 */
package com.example.classmod.compat;

import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.EpicFightSkillEntry;
import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Detects whether Epic Fight is loaded and exposes small helpers around the
 * Epic Fight commands that the class/skill data needs.  Skill application is
 * best-effort: if Epic Fight is not installed those methods do nothing.
 */
public final class EpicFightCompat {

    /**
     * Mod id checked by isLoaded; every method that issues commands returns before doing anything
     * when this mod is absent.
     */
    public static final String MOD_ID = "epicfight";
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Known Epic Fight skill IDs. */
    public static final String[] COMMON_SKILLS = {
            "epicfight:roll",
            "epicfight:step",
            "epicfight:guard",
            "epicfight:parrying",
            "epicfight:impact_guard",
            "epicfight:adaptive_skin",
            "epicfight:adrenaline_fiend",
            "epicfight:berserker",
            "epicfight:bonebreaker",
            "epicfight:catharsis",
            "epicfight:death_harvest",
            "epicfight:emergency_escape",
            "epicfight:endurance",
            "epicfight:forbidden_strength",
            "epicfight:hypervitality",
            "epicfight:stamina_pillager",
            "epicfight:swordmaster",
            "epicfight:technician",
            "epicfight:vengeance",
            "epicfight:meteor_slam",
            "epicfight:revelation",
            "epicfight:demolition_leap",
            "epicfight:phantom_ascent",
            "epicfight:sweeping_edge",
            "epicfight:dancing_edge",
            "epicfight:the_guillotine",
            "epicfight:grasping_spire",
            "epicfight:heartpiercer",
            "epicfight:steel_whirlwind",
            "epicfight:battojutsu",
            "epicfight:battojutsu_passive",
            "epicfight:rushing_tempo",
            "epicfight:relentless_combo",
            "epicfight:sharp_stab",
            "epicfight:liechtenauer",
            "epicfight:eviscerate",
            "epicfight:blade_rush",
            "epicfight:wrathful_lighting",
            "epicfight:tsunami",
            "epicfight:everlasting_allegiance",
            "epicfight:knockdown_wakeup"
    };

    /**
     * Curated progression skill unlocks.
     * Cost tiers are derived from the skill slot, with one additional
     * point for especially impactful or high-commitment skills.
     */
    public static final List<EpicFightSkillEntry> PROGRESSION_SKILLS = List.of(
            new EpicFightSkillEntry("dodge", "epicfight:roll"),
            new EpicFightSkillEntry("dodge", "epicfight:step"),
            new EpicFightSkillEntry("guard", "epicfight:guard"),
            new EpicFightSkillEntry("guard", "epicfight:parrying"),
            new EpicFightSkillEntry("guard", "epicfight:impact_guard"),
            new EpicFightSkillEntry("passive1", "epicfight:adaptive_skin"),
            new EpicFightSkillEntry("passive1", "epicfight:adrenaline_fiend"),
            new EpicFightSkillEntry("passive1", "epicfight:berserker"),
            new EpicFightSkillEntry("passive1", "epicfight:bonebreaker"),
            new EpicFightSkillEntry("passive1", "epicfight:catharsis"),
            new EpicFightSkillEntry("passive1", "epicfight:death_harvest"),
            new EpicFightSkillEntry("passive1", "epicfight:emergency_escape"),
            new EpicFightSkillEntry("passive1", "epicfight:endurance"),
            new EpicFightSkillEntry("passive1", "epicfight:forbidden_strength"),
            new EpicFightSkillEntry("passive1", "epicfight:hypervitality"),
            new EpicFightSkillEntry("passive1", "epicfight:stamina_pillager"),
            new EpicFightSkillEntry("passive1", "epicfight:swordmaster"),
            new EpicFightSkillEntry("passive1", "epicfight:technician"),
            new EpicFightSkillEntry("passive1", "epicfight:vengeance"),
            new EpicFightSkillEntry("mover", "epicfight:meteor_slam"),
            new EpicFightSkillEntry("mover", "epicfight:revelation"),
            new EpicFightSkillEntry("mover", "epicfight:demolition_leap"),
            new EpicFightSkillEntry("mover", "epicfight:phantom_ascent"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:sweeping_edge"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:dancing_edge"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:the_guillotine"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:grasping_spire"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:heartpiercer"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:steel_whirlwind"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:battojutsu"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:battojutsu_passive"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:rushing_tempo"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:relentless_combo"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:sharp_stab"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:liechtenauer"),
            new EpicFightSkillEntry("weapon_passive", "epicfight:eviscerate"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:blade_rush"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:wrathful_lighting"),
            new EpicFightSkillEntry("weapon_innate", "epicfight:tsunami"),
            new EpicFightSkillEntry("passive1", "epicfight:everlasting_allegiance")
    );

    /**
     * Private constructor: the class only holds static members, so it is never instantiated.
     */
    private EpicFightCompat() {}

    /** True when the Epic Fight mod is loaded into the running game. */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Best-effort: applies the class' Epic Fight settings and free skills without any unlocked skill IDs. */
    public static void applyClassSkills(ServerPlayer player, ClassDefinition classDef) {
        // Passing null means no progression unlocks are re-added; only the class' mode, stamina,
        // clear and free skills apply.
        applyClassSkills(player, classDef, null);
    }

    /** Best-effort Epic Fight application that preserves already-unlocked Epic Fight skill IDs.
     * Free class skills and saved progression unlocks are both re-added by exact ID.
     */
    public static void applyClassSkills(ServerPlayer player, ClassDefinition classDef, Collection<String> unlockedSkillIds) {
        // Returns silently on missing input, so callers get no signal that nothing was applied.
        if (player == null || player.f_8924_ == null || classDef == null) return;
        if (!isLoaded()) return;

        // One command source is built here and reused for every command this call runs.
        CommandSourceStack source = player.f_8924_.m_129893_()
                .m_81327_(player.m_284548_())
                .m_81348_(player.m_20182_())
                .m_81329_(player)
                .m_81325_(4)
                .m_81324_();

        String mode = classDef.getEpicFightMode();
        // Only the exact values "vanilla" and "epicfight" produce a mode command; any other value,
        // including null, leaves the player's mode unchanged.
        if ("vanilla".equals(mode) || "epicfight".equals(mode)) {
            run(player, source, "epicfight mode " + mode + " @s");
        }
        // A negative stamina value leaves stamina unchanged; zero or more is sent as given, e.g.
        // 20 gives "epicfight stamina set @s 20".
        if (classDef.getEpicFightStamina() >= 0) {
            run(player, source, "epicfight stamina set @s " + classDef.getEpicFightStamina());
        }
        // The clear runs before any add below, so the free and re-added skills land on emptied
        // slots instead of being wiped by it.
        if (classDef.isReplaceEpicFightSkills()) {
            run(player, source, "epicfight skill clear @s");
        }
        // A null collection becomes an empty set, so the progression loop below adds nothing; the
        // copy gives fast contains checks.
        Set<String> unlocked = unlockedSkillIds == null ? Set.of() : Set.copyOf(unlockedSkillIds);
        for (EpicFightSkillEntry entry : classDef.getEpicFightSkills()) {
            if (entry == null || entry.isEmpty()) continue;
            String slot = entry.getSlot();
            // Free class skills are added whether or not the player has unlocked them, using the
            // slot stored in the entry.
            run(player, source, "epicfight skill add @s " + slot + " " + entry.getSkillId());
        }
        for (EpicFightSkillEntry entry : PROGRESSION_SKILLS) {
            // A saved ID is re-added only when it exactly matches an entry in PROGRESSION_SKILLS,
            // because that entry supplies the slot; saved IDs not in the curated list are skipped.
            if (entry == null || entry.isEmpty() || !unlocked.contains(entry.getSkillId())) continue;
            // Skills already granted for free by the class are not added twice
            if (classDef.getEpicFightSkills().stream().anyMatch(free -> free != null && entry.getSkillId().equals(free.getSkillId()))) continue;
            String slot = entry.getSlot();
            run(player, source, "epicfight skill add @s " + slot + " " + entry.getSkillId());
        }
    }

    /** Best-effort: applies one Epic Fight slot+skill to a player.
     * The slot is taken from the entry itself, then installed by exact ID.
     */
    public static void applySingleSkill(ServerPlayer player, EpicFightSkillEntry entry) {
        // Same guards as applyClassSkills; an empty entry is ignored instead of producing a
        // command with no skill.
        if (player == null || player.f_8924_ == null || entry == null || entry.isEmpty()) return;
        if (!isLoaded()) return;

        // Builds the command source the same way as applyClassSkills, so a single grant runs under
        // the same source as a full class application.
        CommandSourceStack source = player.f_8924_.m_129893_()
                .m_81327_(player.m_284548_())
                .m_81348_(player.m_20182_())
                .m_81329_(player)
                .m_81325_(4)
                .m_81324_();

        String slot = entry.getSlot();
        run(player, source, "epicfight skill add @s " + slot + " " + entry.getSkillId());
    }

    /** Score cost for one curated Epic Fight progression skill, clamped to 1..4. */
    public static int getProgressionSkillCost(EpicFightSkillEntry entry) {
        if (entry == null || entry.isEmpty()) return 1;
        // The base cost comes from the slot: slots not listed, such as dodge, guard, passive1 and
        // weapon_passive, cost 1.
        int cost = switch (entry.getSlot()) {
            case "mover", "knockdown_wakeup", "passive2" -> 2;
            case "weapon_innate", "passive3", "identity" -> 3;
            default -> 1;
        };
        String id = entry.getSkillId();
        // Substring matches on the ID add one point to the slot cost.
        if (id.contains("guillotine") || id.contains("tsunami") || id.contains("wrathful") || id.contains("meteor")
                || id.contains("heartpiercer") || id.contains("steel_whirlwind") || id.contains("demolition")
                || id.contains("eviscerate") || id.contains("blade_rush")) {
            cost++;
        }
        // Example: epicfight:the_guillotine is weapon_innate (3), matches "guillotine" (4), and
        // stays 4 after clamping; epicfight:meteor_slam is mover (2) plus one, giving 3;
        // epicfight:eviscerate is weapon_passive (1) plus one, giving 2.
        return Math.max(1, Math.min(4, cost));
    }

    /** Score cost for one curated Epic Fight progression skill ID. Unknown IDs cost 1. */
    public static int getProgressionSkillCost(String skillId) {
        // The ID is normalized first so it can be compared to the exact IDs stored in
        // PROGRESSION_SKILLS.
        String normalized = EpicFightSkillEntry.normalizeSkillId(skillId);
        for (EpicFightSkillEntry entry : PROGRESSION_SKILLS) {
            // The first matching entry decides the price, because its slot drives the slot-based
            // cost.
            if (entry != null && entry.getSkillId().equals(normalized)) return getProgressionSkillCost(entry);
        }
        // IDs missing from the curated list fall back to the minimum cost of 1 instead of failing.
        return 1;
    }

    /** Runs one Epic Fight command for a player, logging a compatibility warning if it fails. */
    private static void run(ServerPlayer player, CommandSourceStack source, String command) {
        // Each command runs in its own try, so a failed clear or add is logged and the next
        // command in the caller's sequence still runs.
        try {
            player.f_8924_.m_129892_().m_230957_(source, command);
        } catch (Exception ex) {
            // Only the exception message is logged, together with the exact command text and the
            // player's name, to help trace which grant failed.
            LOGGER.warn("Failed to apply Epic Fight command '{}' for player '{}': {}",
                    command, player.m_36316_().getName(), ex.getMessage());
        }
    }
}
