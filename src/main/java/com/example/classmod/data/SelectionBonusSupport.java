/*
 * Applies and removes the attribute modifiers and potion effects tied to a player's chosen race
 * and side, runs their configured commands, and parses the semicolon-separated config strings that
 * define them. refresh is the entry point for reapplying: it first strips every modifier whose
 * name carries a race or side prefix and every effect either settings manager lists, then applies
 * the current race and side lists. Modifier UUIDs are derived from prefix, selection and
 * attribute, so the same pairing always maps to the same modifier. Unknown ids, failing commands
 * and malformed entries are logged or skipped rather than thrown.
 */
package com.example.classmod.data;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class SelectionBonusSupport {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Modifier names start with one of these two prefixes and clearSelectionAttributes matches on
     * them, so they must stay distinct and neither may be a prefix of the other, or clearing one
     * kind would also remove the other.
     */
    private static final String RACE_PREFIX = "classmod_race_";
    private static final String SIDE_PREFIX = "classmod_side_";

    private SelectionBonusSupport() {}

    /**
     * Clearing runs before applying so modifiers and effects from an earlier race or side do not
     * linger after a change; null ids are passed on to the settings managers unchanged.
     */
    public static void refresh(ServerPlayer player, String raceId, String sideId) {
        if (player == null) return;
        clearSelectionAttributes(player, RACE_PREFIX);
        clearSelectionAttributes(player, SIDE_PREFIX);
        // Removes every effect id configured for any race or side, not only the player's current
        // ones, so an effect of that type from another source is removed too.
        clearSelectionEffects(player);

        applyRaceBonuses(player, raceId);
        applySideBonuses(player, sideId);
    }

    public static void applyRaceBonuses(ServerPlayer player, String raceId) {
        if (player == null) return;
        // Modifiers are tagged with RACE_PREFIX so a later refresh can find and clear them by
        // name.
        for (ClassAttribute attr : RaceSettingsManager.getAttributes(raceId)) {
            applyAttribute(player, RACE_PREFIX, raceId, attr);
        }
        for (EffectRule effect : RaceSettingsManager.getEffects(raceId)) {
            applyEffect(player, effect);
        }
    }

    public static void applySideBonuses(ServerPlayer player, String sideId) {
        if (player == null) return;
        for (ClassAttribute attr : SideSettingsManager.getAttributes(sideId)) {
            applyAttribute(player, SIDE_PREFIX, sideId, attr);
        }
        for (EffectRule effect : SideSettingsManager.getEffects(sideId)) {
            applyEffect(player, effect);
        }
    }

    /**
     * refresh never calls this, so commands run only when a caller invokes it directly.
     */
    public static void runRaceCommands(ServerPlayer player, String raceId) {
        runCommands(player, RaceSettingsManager.getCommands(raceId));
    }

    public static void runSideCommands(ServerPlayer player, String sideId) {
        runCommands(player, SideSettingsManager.getCommands(sideId));
    }

    private static void runCommands(ServerPlayer player, List<String> commands) {
        // Stops quietly for a null player, an empty list or a null f_8924_, since the command
        // source is built from that field.
        if (player == null || commands == null || commands.isEmpty() || player.f_8924_ == null) return;
        // One source is built from f_8924_ with the player passed in and level 4 set, then reused
        // for every command in the list.
        CommandSourceStack source = player.f_8924_.m_129893_()
                .m_81327_(player.m_284548_())
                .m_81348_(player.m_20182_())
                .m_81329_(player)
                .m_81325_(4)
                .m_81324_();
        for (String command : commands) {
            if (command == null || command.isBlank()) continue;
            // Each command is tried on its own, so a failure is logged and the remaining commands
            // still run.
            try {
                player.f_8924_.m_129892_().m_230957_(source, command);
            } catch (Exception ex) {
                LOGGER.warn("Failed to execute selection command '{}' for '{}': {}",
                        command,
                        player.m_36316_().getName(),
                        ex.getMessage());
            }
        }
    }

    private static void applyAttribute(ServerPlayer player, String prefix, String selectionId, ClassAttribute attr) {
        if (attr == null) return;
        // m_135820_ can yield null for a malformed id, which is handled like an unregistered
        // attribute and logged.
        ResourceLocation attributeId = ResourceLocation.m_135820_(attr.getAttributeId());
        Attribute attribute = attributeId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute == null) {
            LOGGER.warn("Unknown attribute '{}' for selection '{}'", attr.getAttributeId(), selectionId);
            return;
        }
        AttributeInstance instance = player.m_21051_(attribute);
        // A player without this attribute gets no modifier and no warning.
        if (instance == null) return;

        // Same prefix, selection and attribute always give the same UUID, so the lookup below
        // finds a modifier left by an earlier apply.
        UUID modifierId = getModifierUUID(prefix, selectionId, attr.getAttributeId());
        AttributeModifier existing = instance.m_22111_(modifierId);
        // Dropping the old modifier first leaves exactly one modifier per selection and attribute,
        // carrying the latest amount and operation.
        if (existing != null) {
            instance.m_22120_(modifierId);
        }

        // The name starts with the prefix so clearSelectionAttributes can find it, and it is the
        // same string the UUID is derived from.
        String name = prefix + normalizedKey(selectionId) + "_" + attr.getAttributeId();
        instance.m_22125_(new AttributeModifier(
                modifierId,
                name,
                attr.getAmount(),
                attr.getOperation()
        ));
    }

    private static void applyEffect(ServerPlayer player, EffectRule effect) {
        // Blank ids are skipped before any parsing or registry lookup.
        if (effect == null || effect.effectId().isBlank()) return;
        ResourceLocation id = ResourceLocation.m_135820_(effect.effectId());
        MobEffect mobEffect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (mobEffect == null) {
            LOGGER.warn("Unknown effect '{}'", effect.effectId());
            return;
        }
        player.m_7292_(new MobEffectInstance(
                mobEffect,
                effect.durationTicks(),
                effect.amplifier(),
                effect.ambient(),
                effect.visible()
        ));
    }

    private static void clearSelectionAttributes(ServerPlayer player, String prefix) {
        // Walks every registered attribute rather than only configured ones, so modifiers from a
        // race or side no longer in config are still removed.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) continue;
            // Matches are collected first and removed after the loop because the loop walks the
            // instance's own modifier collection.
            List<AttributeModifier> toRemove = new ArrayList<>();
            for (AttributeModifier modifier : instance.m_22122_()) {
                if (modifier == null) continue;
                if (modifier.m_22214_().startsWith(prefix)) {
                    toRemove.add(modifier);
                }
            }
            for (AttributeModifier modifier : toRemove) {
                instance.m_22130_(modifier);
            }
        }
    }

    private static void clearSelectionEffects(ServerPlayer player) {
        for (EffectRule effect : RaceSettingsManager.getAllConfiguredEffects()) {
            removeEffect(player, effect);
        }
        for (EffectRule effect : SideSettingsManager.getAllConfiguredEffects()) {
            removeEffect(player, effect);
        }
    }

    /**
     * Unknown or malformed ids are skipped without a warning, unlike in applyEffect.
     */
    private static void removeEffect(ServerPlayer player, EffectRule effect) {
        if (effect == null || effect.effectId().isBlank()) return;
        ResourceLocation id = ResourceLocation.m_135820_(effect.effectId());
        MobEffect mobEffect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (mobEffect != null) {
            player.m_21195_(mobEffect);
        }
    }

    /**
     * nameUUIDFromBytes gives a type 3 UUID from the UTF-8 key; e.g. prefix classmod_race_,
     * selection ' Elf ' and attribute generic.armor give key classmod_race_elf_generic.armor, and
     * ' ELF ' gives the same key. The attribute id is not normalized, so different spellings of it
     * give different UUIDs.
     */
    private static UUID getModifierUUID(String prefix, String selectionId, String attributeId) {
        String key = prefix + normalizedKey(selectionId) + "_" + attributeId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    private static String normalizedKey(String value) {
        // Null maps to an empty string so key building never fails on a missing selection id.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Entries are separated by ';' and fields by ':' or ','; e.g.
     * 'generic.armor,2.5,multiply_base' gives +2.5 armor with MULTIPLY_BASE, and 'generic.armor,2'
     * defaults to ADDITION.
     */
    public static List<ClassAttribute> parseAttributes(String raw) {
        List<ClassAttribute> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        for (String entry : raw.split(";")) {
            String token = entry == null ? "" : entry.trim();
            if (token.isBlank()) continue;
            String[] parts = token.split("[:,]", 3);
            // Entries without an amount field are dropped.
            if (parts.length < 2) continue;
            // A non-numeric amount or an unknown operation name throws inside this block, and only
            // that entry is dropped.
            try {
                String attributeId = parts[0].trim();
                double amount = Double.parseDouble(parts[1].trim());
                AttributeModifier.Operation operation = AttributeModifier.Operation.ADDITION;
                if (parts.length >= 3 && !parts[2].trim().isEmpty()) {
                    operation = AttributeModifier.Operation.valueOf(parts[2].trim().toUpperCase(Locale.ROOT));
                }
                out.add(new ClassAttribute(attributeId, amount, operation));
            } catch (Exception ignored) {}
        }
        return out;
    }

    /**
     * Fields are id, seconds, amplifier, ambient and visible; e.g. 'speed,60,1' gives
     * minecraft:speed for 1200 ticks at amplifier 1, not ambient and visible.
     */
    public static List<EffectRule> parseEffects(String raw) {
        List<EffectRule> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        for (String entry : raw.split(";")) {
            String token = entry == null ? "" : entry.trim();
            if (token.isBlank()) continue;
            String[] parts = token.split("[:,]", 5);
            if (parts.length < 1) continue;
            // An id without a namespace gets minecraft:, and an unparsable id becomes blank and is
            // skipped below.
            String effectId = normalizeNamespacedId(parts[0], "minecraft");
            int durationSeconds = parseInt(parts, 1, 30);
            // Negative amplifiers are raised to 0.
            int amplifier = Math.max(0, parseInt(parts, 2, 0));
            boolean ambient = parseBoolean(parts, 3, false);
            boolean visible = parseBoolean(parts, 4, true);
            if (effectId.isBlank()) continue;
            // Seconds become ticks at 20 per second with a floor of 20, so 0 or a negative
            // duration gives 20 ticks, while a missing or non-numeric one falls back to 30
            // seconds, 600 ticks.
            out.add(new EffectRule(effectId, Math.max(20, durationSeconds * 20), amplifier, ambient, visible));
        }
        return out;
    }

    public static List<String> parseCommands(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        for (String entry : raw.split(";;")) {
            String command = entry == null ? "" : entry.trim();
            if (command.startsWith("/")) {
                command = command.substring(1).trim();
            }
            if (!command.isBlank()) {
                out.add(command);
            }
        }
        return out;
    }

    /**
     * A missing index or unparsable text returns the fallback.
     */
    private static int parseInt(String[] parts, int index, int fallback) {
        if (index >= parts.length) return fallback;
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static boolean parseBoolean(String[] parts, int index, boolean fallback) {
        if (index >= parts.length) return fallback;
        String value = parts[index].trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) return fallback;
        // Only true, 1, yes and on count as true; any other non-empty text, such as 'no' or 'y',
        // gives false even when the fallback is true.
        return "true".equals(value) || "1".equals(value) || "yes".equals(value) || "on".equals(value);
    }

    /**
     * Lower-cases, adds defaultNamespace when no ':' is present and returns the parsed id's string
     * form, or an empty string when it cannot be parsed.
     */
    private static String normalizeNamespacedId(String raw, String defaultNamespace) {
        if (raw == null) return "";
        String value = raw.trim().toLowerCase(Locale.ROOT);
        if (value.isBlank()) return "";
        if (!value.contains(":")) {
            value = defaultNamespace + ":" + value;
        }
        ResourceLocation id = ResourceLocation.m_135820_(value);
        return id == null ? "" : id.toString();
    }

    /**
     * Duration is in ticks, not the seconds written in config.
     */
    public record EffectRule(String effectId, int durationTicks, int amplifier, boolean ambient, boolean visible) {}
}
