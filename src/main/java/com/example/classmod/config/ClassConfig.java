/*
 * Builds a Forge config spec with general, gui and admin sections and provides helpers that turn
 * the race and side list values into usable ids and entries. The static block defines every value
 * between push and pop calls, which decide the section each key lands in, and only then builds
 * SPEC. Side ids come from the side definitions when any parse to a usable id, then from the side
 * options list, then from two built-in ids. The helpers call get() on every call, so they reflect
 * whatever the config holds at that moment.
 */
package com.example.classmod.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClassConfig {
    /**
     * Field initializers and the static block run in textual order, so the builder exists before
     * the static block below uses it.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned only at the end of the static block, after every value has been defined on the
     * builder, so the spec contains every key.
     */
    public static final ForgeConfigSpec SPEC;
    
    // General settings
    public static final ForgeConfigSpec.BooleanValue FORCE_CLASS_SELECTION;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CLASS_CHANGE_ONLY_ON_FIRST_JOIN;
    public static final ForgeConfigSpec.BooleanValue SHOW_CLASS_GUI_ON_FIRST_JOIN;
    public static final ForgeConfigSpec.IntValue CLASS_CHANGE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue GIVE_STARTER_KIT_ONLY_FIRST_TIME;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RACE_SELECTION;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_RACE_BEFORE_CLASS_SELECTION;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_RACE_BEFORE_SIDE_SELECTION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SIDE_SELECTION;
    public static final ForgeConfigSpec.BooleanValue REQUIRE_SIDE_BEFORE_CLASS_SELECTION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHARACTER_PROFILE_MENU;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTHENTICATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MESSENGER;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RACE_DEFINITIONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SIDE_OPTIONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SIDE_DEFINITIONS;
    
    // GUI settings
    public static final ForgeConfigSpec.ConfigValue<String> OPEN_GUI_KEY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ANIMATIONS;
    public static final ForgeConfigSpec.DoubleValue ANIMATION_SPEED;
    public static final ForgeConfigSpec.IntValue GUI_BACKGROUND_QUALITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PERFORMANCE_OVERLAY;
    
    // Admin settings
    public static final ForgeConfigSpec.ConfigValue<String> ADMIN_GUI_KEY;
    
    static {
        // Every define until the matching pop is nested under the general section.
        BUILDER.comment("Class Selection Mod Configuration").push("general");
        
        FORCE_CLASS_SELECTION = BUILDER
            .comment("If true, players must select a class before they can play")
            .define("forceClassSelection", true);
        
        ALLOW_CLASS_CHANGE_ONLY_ON_FIRST_JOIN = BUILDER
            .comment("If true, players can only select their class on first join")
            .define("allowClassChangeOnlyOnFirstJoin", true);
        
        SHOW_CLASS_GUI_ON_FIRST_JOIN = BUILDER
            .comment("If true, the class selection GUI will automatically open on first join")
            .define("showClassGuiOnFirstJoin", true);

        // Range is 0 to 86400 seconds, which is at most one day. Values outside it fail
        // validation.
        CLASS_CHANGE_COOLDOWN_SECONDS = BUILDER
            .comment("Cooldown in seconds before a player can change their class again (0 = no cooldown)")
            .defineInRange("classChangeCooldownSeconds", 0, 0, 86400);

        GIVE_STARTER_KIT_ONLY_FIRST_TIME = BUILDER
            .comment("If true, starter kit items are given only when the player selects a class for the first time. If false, given every time they select or change class.")
            .define("giveStarterKitOnlyFirstTime", true);

        ENABLE_RACE_SELECTION = BUILDER
            .comment("If true, players select a race before side/class selection.")
            .define("enableRaceSelection", true);

        REQUIRE_RACE_BEFORE_CLASS_SELECTION = BUILDER
            .comment("If true, class selection is blocked until a race is selected.")
            .define("requireRaceBeforeClassSelection", true);

        REQUIRE_RACE_BEFORE_SIDE_SELECTION = BUILDER
            .comment("If true, side selection is blocked until a race is selected.")
            .define("requireRaceBeforeSideSelection", true);

        ENABLE_SIDE_SELECTION = BUILDER
            .comment("If true, players select a side in a separate menu before class selection.")
            .define("enableSideSelection", true);

        REQUIRE_SIDE_BEFORE_CLASS_SELECTION = BUILDER
            .comment("If true, class selection is blocked until a side is selected.")
            .define("requireSideBeforeClassSelection", true);

        ENABLE_CHARACTER_PROFILE_MENU = BUILDER
            .comment("If true, the character profile/quenta menu opens after class selection.")
            .define("enableCharacterProfileMenu", true);

        ENABLE_AUTHENTICATION = BUILDER
            .comment("If true, dedicated servers require /login or /register before playing.")
            .define("enableAuthentication", true);

        ENABLE_MESSENGER = BUILDER
            .comment("If true, enables the built-in private messenger and screenshot transfer.")
            .define("enableMessenger", true);
        
        // The validator rejects null, non-string and blank elements, while defineListAllowEmpty
        // still allows the list itself to be empty. Only the first pipe field, the id, is parsed
        // in this class.
        RACE_DEFINITIONS = BUILDER
            .comment("Detailed race definitions: id|displayName|description|allowedClassIds|allowedSkillIds")
            .comment("allowedClassIds / allowedSkillIds are comma separated; leave empty to allow everything")
            .comment("Example: human|Human|Adaptable people|warrior,ranger|")
            .defineListAllowEmpty(List.of("raceDefinitions"), List.of(
                "human|Human|Versatile and ambitious people adapted to many lands|",
                "elf|Elf|Ancient race attuned to magic, forests and forgotten lore|",
                "dwarf|Dwarf|Stubborn mountain folk known for craft, stone and steel|"
            ), o -> o instanceof String s && !s.trim().isEmpty());
        
        // Used only when no side definition yields an id; see getConfiguredSides.
        SIDE_OPTIONS = BUILDER
            .comment("Available side IDs shown in side selection menu. Example: alliance, horde, neutral")
            .defineListAllowEmpty(List.of("sideOptions"), List.of("alliance", "horde"), o -> o instanceof String s && !s.trim().isEmpty());

        SIDE_DEFINITIONS = BUILDER
            .comment("Detailed side definitions: id|displayName|description|texture")
            .comment("Texture supports ResourceLocation OR file name in .minecraft/classmod_images/sides")
            .comment("Example: alliance|Alliance|Lawful kingdom faction|alliance.png")
            .defineListAllowEmpty(List.of("sideDefinitions"), List.of(
                "alliance|Alliance|Lawful kingdom faction|classmod:textures/gui/sides/alliance.png",
                "horde|Horde|Free clans and raiders|classmod:textures/gui/sides/horde.png"
            ), o -> o instanceof String s && !s.trim().isEmpty());
            
        // Closes general and opens gui in one chain; pushes and pops must stay balanced or later
        // keys land in the wrong section.
        BUILDER.pop().push("gui");
        
        OPEN_GUI_KEY = BUILDER
            .comment("Key to open the class selection GUI (use Minecraft key names)")
            .define("openGuiKey", "key.keyboard.k");
        
        ENABLE_ANIMATIONS = BUILDER
            .comment("Enable GUI animations")
            .define("enableAnimations", true);
        
        // Clamped by validation to 0.1 to 3.0.
        ANIMATION_SPEED = BUILDER
            .comment("Animation speed multiplier (1.0 = normal)")
            .defineInRange("animationSpeed", 1.0, 0.1, 3.0);

        // Integer level restricted to 0, 1 or 2.
        GUI_BACKGROUND_QUALITY = BUILDER
            .comment("GUI background quality: 0=minimal (best FPS), 1=balanced, 2=full")
            .defineInRange("guiBackgroundQuality", 1, 0, 2);
        
        ENABLE_PERFORMANCE_OVERLAY = BUILDER
            .comment("If true, allows the in-GUI performance/FPS overlay to be toggled with its keybind.")
            .define("enablePerformanceOverlay", true);
            
        BUILDER.pop().push("admin");
        
        ADMIN_GUI_KEY = BUILDER
            .comment("Key to open the admin configuration GUI (requires OP)")
            .define("adminGuiKey", "key.keyboard.j");
            
        // Returns the builder to the root level before build, closing the admin section.
        BUILDER.pop();
        
        SPEC = BUILDER.build();
    }

    /**
     * Definitions win: ["alliance|A|x|a.png", "horde|H|y|h.png"] gives [alliance, horde], keeping
     * any duplicate ids. Only when none parse does it read the options list. For example, ["
     * Horde", "#Neutral", "horde"] gives [horde, neutral]. An empty or all-blank list gives
     * [alliance, horde].
     */
    public static List<String> getConfiguredSides() {
        List<String> fromDefinitions = new ArrayList<>();
        // Iterates the trimmed definition lines and re-parses each one to extract just its id.
        for (String entry : getConfiguredSideEntries()) {
            String id = parseEntryId(entry);
            if (id != null && !id.isBlank()) fromDefinitions.add(id);
        }
        if (!fromDefinitions.isEmpty()) {
            return fromDefinitions;
        }

        List<? extends String> raw = SIDE_OPTIONS.get();
        // A LinkedHashSet drops duplicates after lowercasing while keeping first-seen order.
        LinkedHashSet<String> sides = new LinkedHashSet<>();
        for (String v : raw) {
            if (v == null) continue;
            String cleaned = v.trim().toLowerCase(Locale.ROOT);
            // Only one leading '#' is removed, the same rule parseEntryId applies, so "#horde" and
            // "horde" collapse to one id.
            if (cleaned.startsWith("#")) {
                cleaned = cleaned.substring(1);
            }
            if (!cleaned.isBlank()) {
                sides.add(cleaned);
            }
        }
        // Guarantees callers never receive an empty side list from this path.
        if (sides.isEmpty()) {
            sides.add("alliance");
            sides.add("horde");
        }
        return new ArrayList<>(sides);
    }

    /**
     * Returns trimmed whole lines, not ids, in config order with duplicates kept. Lines whose id
     * field is blank, such as "|Name|desc" or "#|x", are dropped.
     */
    public static List<String> getConfiguredSideEntries() {
        List<? extends String> raw = SIDE_DEFINITIONS.get();
        List<String> out = new ArrayList<>();
        for (String v : raw) {
            if (v == null || v.trim().isEmpty()) continue;
            String normalized = v.trim();
            String id = parseEntryId(normalized);
            if (id == null || id.isBlank()) continue;
            out.add(normalized);
        }
        return out;
    }

    /**
     * Same filtering as getConfiguredSideEntries but over race definitions. An empty list stays
     * empty here, with no built-in fallback.
     */
    public static List<String> getConfiguredRaceEntries() {
        List<? extends String> raw = RACE_DEFINITIONS.get();
        List<String> out = new ArrayList<>();
        for (String v : raw) {
            if (v == null || v.trim().isEmpty()) continue;
            String normalized = v.trim();
            String id = parseEntryId(normalized);
            if (id == null || id.isBlank()) continue;
            out.add(normalized);
        }
        return out;
    }

    /**
     * Takes the text before the first pipe, trims it, lowercases it with the root locale and
     * strips one leading '#'. For example, " #Elf|Elf|desc|" becomes "elf". A null input yields an
     * empty string, which callers treat as blank.
     */
    private static String parseEntryId(String raw) {
        if (raw == null) return "";
        // The -1 limit keeps empty fields. Without it, a line of only pipes such as "|||" would
        // split into zero parts and the whole line would be taken as the id.
        String[] parts = raw.split("\\|", -1);
        String id = parts.length > 0 ? parts[0] : raw;
        // The root locale keeps lowercasing the same regardless of the system language.
        String cleaned = id.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned;
    }
}
