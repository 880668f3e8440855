/*
 * Keeps a single registry of class definitions for the whole process, keyed by ID in one static
 * map that every method here reads or changes. registerClass stores or replaces an entry. Lookups
 * return an Optional or read-only views, and clearClasses and removeClass drop entries.
 * createDefaultClasses adds four built-in classes only while the map is empty. If other
 * registrations happen first, no defaults are added. If it runs first, later registerClass calls
 * with the same IDs replace the defaults.
 */
package com.example.classmod.data;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.slf4j.Logger;

/**
 * Manages all registered classes in the system.
 * Handles registration, retrieval, and listing of class definitions.
 */
public class ClassManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Keeps insertion order, so listings come back in registration order; for the defaults that is
     * warrior, mage, ranger, tank. Keys are definition IDs, so at most one definition exists per
     * ID.
     */
    private static final Map<String, ClassDefinition> CLASSES = new LinkedHashMap<>();
    
    /**
     * Register a class definition.
     * @param classDef The class to register
     */
    public static void registerClass(ClassDefinition classDef) {
        // A second registration with an existing ID replaces the earlier definition but keeps the
        // ID's original place in iteration order, because LinkedHashMap does not reorder a key
        // when it is put again.
        CLASSES.put(classDef.getId(), classDef);
        LOGGER.debug("Registered class: {}", classDef.getId());
    }
    
    /**
     * Get a class by its unique ID.
     * @param classId The class ID to look up
     * @return Optional containing the class definition, or empty if not found
     */
    public static Optional<ClassDefinition> getClass(String classId) {
        // Lookup is exact and case-sensitive, since it uses String equality on the key; an unknown
        // ID gives an empty Optional instead of null.
        return Optional.ofNullable(CLASSES.get(classId));
    }
    
    /**
     * Get all registered classes.
     * @return Unmodifiable collection of all class definitions
     */
    public static Collection<ClassDefinition> getClasses() {
        // Returns a read-only view, not a copy: later register, remove or clear calls show through
        // it, and changing the registry while iterating the view can throw
        // ConcurrentModificationException.
        return Collections.unmodifiableCollection(CLASSES.values());
    }
    
    /**
     * Get all class IDs.
     * @return Unmodifiable set of all class IDs
     */
    public static Set<String> getClassIds() {
        // Like getClasses, this is a live read-only view of the keys, so it tracks later
        // registrations and removals.
        return Collections.unmodifiableSet(CLASSES.keySet());
    }
    
    /**
     * Clear all registered classes.
     */
    public static void clearClasses() {
        // Emptying the map also lets createDefaultClasses add the defaults again, because its
        // guard only checks for emptiness.
        CLASSES.clear();
    }
    
    /**
     * Check if a class exists.
     * @param classId The class ID to check
     * @return true if the class exists
     */
    public static boolean classExists(String classId) {
        return CLASSES.containsKey(classId);
    }
    
    /**
     * Remove a class by ID.
     * @param classId The class ID to remove
     * @return true if the class was removed
     */
    public static boolean removeClass(String classId) {
        // Success is judged by whether the map held a value for the ID, so an unknown ID returns
        // false and nothing changes.
        return CLASSES.remove(classId) != null;
    }
    
    /**
     * Initialize with default classes if none are registered.
     */
    public static void createDefaultClasses() {
        // With even one class already registered, nothing is added. Amounts follow
        // AttributeModifier rules: ADDITION adds the amount to the base value, and MULTIPLY_TOTAL
        // multiplies the final value by (1 + amount). So the warrior's 0.2 damage gives ×1.2,
        // matching its "20% more" text, and the tank's -0.15 speed gives ×0.85.
        if (CLASSES.isEmpty()) {
            // Warrior - Melee fighter
            ClassDefinition warrior = new ClassDefinition("warrior")
                .setDisplayName("Warrior")
                .setDescription("A fierce melee combatant who excels in close-quarters combat. " +
                    "Warriors deal devastating damage and can withstand punishment.")
                .setTags(List.of("Melee", "Damage", "Aggressive"))
                .setPassiveDescription("As the Warrior, you deal 20% more melee damage and have increased health.")
                .setIconItem("minecraft:diamond_sword")
                .setAccentColor(0xCC3333)
                .addAttribute(new ClassAttribute("minecraft:generic.attack_damage", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL))
                .addAttribute(new ClassAttribute("minecraft:generic.max_health", 10.0, AttributeModifier.Operation.ADDITION))
                .addAttribute(new ClassAttribute("minecraft:generic.movement_speed", -0.05, AttributeModifier.Operation.MULTIPLY_TOTAL))
                .setStarterKit(List.of(
                    new StarterKitEntry("minecraft:iron_sword", 1),
                    new StarterKitEntry("minecraft:bread", 16)
                ));

            // Mage - Fragile spellcaster
            ClassDefinition mage = new ClassDefinition("mage")
                .setDisplayName("Mage")
                .setDescription("A mystical spellcaster who manipulates arcane energies. " +
                    "Mages are fragile but swift, relying on speed to avoid danger.")
                .setTags(List.of("Range", "Magic", "Support"))
                .setPassiveDescription("As the Mage, you move faster but have reduced health.")
                .setIconItem("minecraft:enchanted_book")
                .setAccentColor(0x6633CC)
                .addAttribute(new ClassAttribute("minecraft:generic.max_health", -4.0, AttributeModifier.Operation.ADDITION))
                .addAttribute(new ClassAttribute("minecraft:generic.movement_speed", 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL))
                .addRestriction(new ClassRestrictionRule(
                    ClassRestrictionAction.CRAFT_RESULT,
                    List.of(),
                    List.of(),
                    List.of("minecraft:pickaxes"),
                    ""
                ))
                .addRestriction(new ClassRestrictionRule(
                    ClassRestrictionAction.USE_ITEM,
                    List.of(),
                    List.of(),
                    List.of("minecraft:pickaxes"),
                    ""
                ))
                .setStarterKit(List.of(
                    new StarterKitEntry("minecraft:book", 3),
                    new StarterKitEntry("minecraft:paper", 16)
                ));

            // Ranger - Ranged specialist
            ClassDefinition ranger = new ClassDefinition("ranger")
                .setDisplayName("Ranger")
                .setDescription("A swift scout who strikes from the shadows. " +
                    "Rangers excel at mobility and reconnaissance.")
                .setTags(List.of("Range", "Agile", "Scout"))
                .setPassiveDescription("As the Ranger, you move significantly faster but sacrifice some health.")
                .setIconItem("minecraft:bow")
                .setAccentColor(0x33CC66)
                .addAttribute(new ClassAttribute("minecraft:generic.movement_speed", 0.25, AttributeModifier.Operation.MULTIPLY_TOTAL))
                .addAttribute(new ClassAttribute("minecraft:generic.max_health", -2.0, AttributeModifier.Operation.ADDITION))
                .setStarterKit(List.of(
                    new StarterKitEntry("minecraft:bow", 1),
                    new StarterKitEntry("minecraft:arrow", 32)
                ));

            // Tank - Tanky defender
            ClassDefinition tank = new ClassDefinition("tank")
                .setDisplayName("Tank")
                .setDescription("An immovable fortress who protects allies. " +
                    "Tanks have massive health and armor but move slowly.")
                .setTags(List.of("Melee", "Defense", "Guardian"))
                .setPassiveDescription("As the Tank, you gain massive health and armor bonuses but move slower.")
                .setIconItem("minecraft:shield")
                .setAccentColor(0xCCAA33)
                .addAttribute(new ClassAttribute("minecraft:generic.max_health", 20.0, AttributeModifier.Operation.ADDITION))
                .addAttribute(new ClassAttribute("minecraft:generic.armor", 4.0, AttributeModifier.Operation.ADDITION))
                .addAttribute(new ClassAttribute("minecraft:generic.knockback_resistance", 0.3, AttributeModifier.Operation.ADDITION))
                .addAttribute(new ClassAttribute("minecraft:generic.movement_speed", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL))
                .setStarterKit(List.of(
                    new StarterKitEntry("minecraft:shield", 1),
                    new StarterKitEntry("minecraft:iron_chestplate", 1)
                ));

            // Each definition is fully built before it is registered, and this call order fixes
            // the listing order. The mage's two rules name only the tag minecraft:pickaxes, with
            // empty ID lists and an empty deny message. They match any item in that tag, and
            // toJson writes no message field for them.
            registerClass(warrior);
            registerClass(mage);
            registerClass(ranger);
            registerClass(tank);

            // Logs the map size, which is 4 here because the map started empty and the four IDs
            // differ.
            LOGGER.info("Created {} default classes", CLASSES.size());
        }
    }
}
