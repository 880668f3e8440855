/*
 * Adds and removes attribute modifiers on a player for the attributes that a class definition
 * lists, looking the class up through ClassManager by id. Each modifier's UUID is derived from the
 * prefix, the class id and the attribute id. Applying the same class again therefore replaces its
 * modifiers instead of stacking them, and removal can rebuild the id without storing it. Each
 * modifier's name begins with the same prefix, and clearAllClassAttributes matches on that prefix
 * to strip the modifiers of every class at once. refreshAttributes runs that full clear before
 * applying a class.
 */
package com.example.classmod.event;

import com.example.classmod.data.ClassAttribute;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public class AttributeEventHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared start of both the key hashed into each modifier UUID and each modifier's name;
     * changing it means ids and names made with the old value no longer match.
     */
    private static final String UUID_PREFIX = "classmod_";

    /**
     * An unknown class id does nothing, because the Optional is empty; for a known class the
     * attributes are applied in list order, and applyAttribute skips any that fail lookup.
     */
    public static void applyClassAttributes(Player player, String classId) {
        ClassManager.getClass(classId).ifPresent(classDef -> {
            for (ClassAttribute attr : classDef.getAttributes()) {
                applyAttribute(player, classId, attr);
            }
            // The logged count is the list size, so it includes attributes that were skipped with
            // a warning.
            LOGGER.debug("Applied {} attributes for class {} to player {}",
                    classDef.getAttributes().size(), classId, player.m_7755_().getString());
        });
    }

    /**
     * Only the current attribute list of the named class is used, so an attribute dropped from the
     * definition since it was applied keeps its modifier; clearAllClassAttributes still finds that
     * modifier by name prefix.
     */
    public static void removeClassAttributes(Player player, String classId) {
        ClassManager.getClass(classId).ifPresent(classDef -> {
            clearClassAttributes(player, classDef);
            LOGGER.debug("Removed attributes for class {} from player {}",
                    classId, player.m_7755_().getString());
        });
    }

    /**
     * The UUID is built from classDef.getId(), so nothing is removed unless that id equals the
     * classId string used when applying.
     */
    public static void clearClassAttributes(Player player, ClassDefinition classDef) {
        if (classDef == null) {
            return;
        }

        for (ClassAttribute attr : classDef.getAttributes()) {
            removeAttribute(player, classDef.getId(), attr);
        }
    }

    private static void applyAttribute(Player player, String classId, ClassAttribute attr) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(attr.getAttributeId()));
        if (attribute == null) {
            LOGGER.warn("Unknown attribute: {}", attr.getAttributeId());
            return;
        }

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            LOGGER.warn("Player does not have attribute: {}", attr.getAttributeId());
            return;
        }
        UUID modifierId = getModifierUUID(classId, attr.getAttributeId());

        // Any entry already under this id, for example from an earlier apply of the same class, is
        // cleared first, so re-applying with a changed amount or operation does not keep the old
        // values.
        AttributeModifier existing = instance.m_22111_(modifierId);
        if (existing != null) {
            instance.m_22120_(modifierId);
        }

        // Class "warrior" and attribute "minecraft:generic.max_health" give the name
        // "classmod_warrior_minecraft:generic.max_health", the same text that getModifierUUID
        // hashes.
        AttributeModifier modifier = new AttributeModifier(
                modifierId,
                "classmod_" + classId + "_" + attr.getAttributeId(),
                attr.getAmount(),
                attr.getOperation()
        );

        instance.m_22125_(modifier);
    }

    /**
     * Counterpart of applyAttribute that skips unknown attributes and null instances silently,
     * with no warning.
     */
    private static void removeAttribute(Player player, String classId, ClassAttribute attr) {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(attr.getAttributeId()));
        if (attribute == null) {
            return;
        }

        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }

        UUID modifierId = getModifierUUID(classId, attr.getAttributeId());
        instance.m_22120_(modifierId);
    }

    // Deterministic id so the same class/attribute pair always maps to the same modifier.
    private static UUID getModifierUUID(String classId, String attributeId) {
        // UUID.nameUUIDFromBytes makes a type 3 UUID from an MD5 hash of the UTF-8 bytes, so the
        // id stays the same across restarts.
        String key = UUID_PREFIX + classId + "_" + attributeId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clearing every class's modifiers, not just those of classId, drops leftovers from a previous
     * class; the clear must come first or it would wipe the modifiers just applied.
     */
    public static void refreshAttributes(Player player, String classId) {
        clearAllClassAttributes(player);
        applyClassAttributes(player, classId);
    }

    public static void clearAllClassAttributes(Player player) {
        String prefix = UUID_PREFIX;
        
        // Every registered attribute is scanned, not only those a class lists, so modifiers from
        // definitions that have changed or vanished are still found.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }

            // Matches are collected first and removed in a second loop, so the collection from
            // m_22122_ is not modified while it is being iterated.
            java.util.List<AttributeModifier> toRemove = new ArrayList<>();
            for (AttributeModifier modifier : instance.m_22122_()) {
                // Any modifier whose m_22214_ text starts with the prefix is removed, whichever
                // class produced it.
                if (modifier != null && modifier.m_22214_().startsWith(prefix)) {
                    toRemove.add(modifier);
                }
            }

            for (AttributeModifier modifier : toRemove) {
                instance.m_22130_(modifier);
            }
        }
    }
}
