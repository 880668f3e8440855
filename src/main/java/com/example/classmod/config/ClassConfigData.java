/*
 * Persists the mod's settings as seven JSON files in a classmod folder under the directory passed
 * to loadClasses: class definitions, races, sides, character profile, authentication, messenger
 * and mob spawn restrictions. loadClasses must run first, because it alone sets the shared
 * configPath; every save and reload method logs an error and returns while that path is null. The
 * race, side, profile, auth and messenger loaders fill missing keys from ClassConfig values and
 * hand the result to the matching manager. Each save method reads the manager's current state back
 * and overwrites its file. A missing file is replaced by manager defaults that are then saved, and
 * classes.json also passes through a one-way version migration.
 */
package com.example.classmod.config;

import com.example.classmod.data.AuthSettingsManager;
import com.example.classmod.data.CharacterProfileSettingsManager;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.MessengerSettingsManager;
import com.example.classmod.data.MobSpawnRestrictionManager;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ClassConfigData {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by every save method, so all written files are pretty-printed JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written into classes.json by saveClasses and compared with the file's configVersion by
     * migrateConfigIfNeeded; a file with a lower or missing value counts as older.
     */
    private static final int CONFIG_VERSION = 2;

    /**
     * Set only by loadClasses to configDir/classmod and null until then; the save and reload
     * methods check it before touching the disk.
     */
    private static Path configPath;

    // Load classes and all related settings from config directory
    public static void loadClasses(Path configDir) {
        // Assigned before any save call below, because the save methods return early while
        // configPath is null.
        configPath = configDir.resolve("classmod");
        Path classesFile = configPath.resolve("classes.json");
        Path racesFile = configPath.resolve("races.json");
        Path sidesFile = configPath.resolve("sides.json");
        Path characterProfileFile = configPath.resolve("character_profile.json");
        Path authSettingsFile = configPath.resolve("auth_settings.json");
        Path messengerSettingsFile = configPath.resolve("messenger.json");
        Path mobSpawnRestrictionsFile = configPath.resolve("mob_spawn_restrictions.json");

        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            // Migration rereads the same file after loadFromFile. An older file is first loaded as
            // it is, then reloaded from the migrated JSON and rewritten if any class had
            // iconTexture without iconItem.
            if (Files.exists(classesFile)) {
                // Try to load from config file
                loadFromFile(classesFile);
                // Migrate config if needed
                migrateConfigIfNeeded(classesFile);
            } else {
                // Generate default classes.json
                ClassManager.createDefaultClasses();
                // Writes the defaults that were just created, so the next start loads them from
                // disk instead of regenerating them.
                saveClasses();
                LOGGER.info("Created default classes.json");
            }

            if (Files.exists(racesFile)) {
                loadRaceSettings(racesFile);
            } else {
                RaceSettingsManager.loadDefaultsFromConfig();
                saveRaceSettings();
                LOGGER.info("Created default races.json");
            }

            if (Files.exists(sidesFile)) {
                loadSideSettings(sidesFile);
            } else {
                SideSettingsManager.loadDefaultsFromConfig();
                saveSideSettings();
                LOGGER.info("Created default sides.json");
            }

            if (Files.exists(characterProfileFile)) {
                loadCharacterProfileSettings(characterProfileFile);
            } else {
                CharacterProfileSettingsManager.loadDefaultsFromConfig();
                saveCharacterProfileSettings();
                LOGGER.info("Created default character_profile.json");
            }

            if (Files.exists(authSettingsFile)) {
                loadAuthSettings(authSettingsFile);
            } else {
                AuthSettingsManager.loadDefaultsFromConfig();
                saveAuthSettings();
                LOGGER.info("Created default auth_settings.json");
            }

            if (Files.exists(messengerSettingsFile)) {
                loadMessengerSettings(messengerSettingsFile);
            } else {
                MessengerSettingsManager.loadDefaultsFromConfig();
                saveMessengerSettings();
                LOGGER.info("Created default messenger.json");
            }

            // The default for mob restrictions is an empty block list rather than a ClassConfig
            // value, so a new file holds an empty blockedEntityTypes array.
            if (Files.exists(mobSpawnRestrictionsFile)) {
                loadMobSpawnRestrictions(mobSpawnRestrictionsFile);
            } else {
                MobSpawnRestrictionManager.clear();
                saveMobSpawnRestrictions();
                LOGGER.info("Created default mob_spawn_restrictions.json");
            }

        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure lands here, including malformed JSON or a getAs call on
            // the wrong type. It resets every manager to defaults, even those already loaded from
            // valid files earlier in the try. This block saves nothing, so the files on disk stay
            // as they were.
            LOGGER.error("Failed to load classes from config", e);
            ClassManager.createDefaultClasses();
            RaceSettingsManager.loadDefaultsFromConfig();
            SideSettingsManager.loadDefaultsFromConfig();
            CharacterProfileSettingsManager.loadDefaultsFromConfig();
            AuthSettingsManager.loadDefaultsFromConfig();
            MessengerSettingsManager.loadDefaultsFromConfig();
            MobSpawnRestrictionManager.clear();
        }
    }

    /**
     * Replaces the registered classes only when the root has a classes key; without that key the
     * current ClassManager contents are kept. A root that is not a JSON object throws and
     * propagates to the caller.
     */
    private static void loadFromFile(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            if (root.has("classes")) {
                ClassManager.clearClasses();

                for (JsonElement element : root.getAsJsonArray("classes")) {
                    // Each entry is parsed on its own, so one bad class definition is logged and
                    // skipped while the rest still register. The logged count is read back from
                    // ClassManager after the loop.
                    try {
                        ClassDefinition classDef = ClassDefinition.fromJson(element.getAsJsonObject());
                        ClassManager.registerClass(classDef);
                    } catch (Exception e) {
                        LOGGER.error("Failed to parse class definition", e);
                    }
                }

                LOGGER.info("Loaded {} classes from config", ClassManager.getClasses().size());
            }
        }
    }

    /**
     * Catches every exception itself, so a failed migration only logs and leaves whatever
     * loadFromFile registered.
     */
    private static void migrateConfigIfNeeded(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            // A missing configVersion counts as version 1. A file without the key gives 1 < 2 and
            // enters the migration, while a file written by saveClasses carries 2 and is skipped.
            int version = root.has("configVersion") ? root.get("configVersion").getAsInt() : 1;

            if (version < CONFIG_VERSION) {
                LOGGER.info("Migrating config from version {} to {}", version, CONFIG_VERSION);

                // Migrate iconTexture to iconItem
                boolean needsSave = false;
                if (root.has("classes")) {
                    for (JsonElement element : root.getAsJsonArray("classes")) {
                        JsonObject classObj = element.getAsJsonObject();
                        // Only classes that have iconTexture and lack iconItem are converted; a
                        // class that already has iconItem is left untouched.
                        if (classObj.has("iconTexture") && !classObj.has("iconItem")) {
                            // Get class ID for smart migration
                            String classId = classObj.has("id") ? classObj.get("id").getAsString() : "";

                            // Smart migration based on class ID
                            String defaultItem = getDefaultItemForClass(classId);
                            // Example: a class with id "Ranger" and an iconTexture gets iconItem
                            // minecraft:bow and loses iconTexture. A class with no id uses the
                            // empty string and gets minecraft:nether_star.
                            classObj.addProperty("iconItem", defaultItem);
                            classObj.remove("iconTexture");
                            needsSave = true;
                            LOGGER.info("Migrated class '{}' icon to item '{}'", classId, defaultItem);
                        }
                    }
                }

                // If no class was converted, the file is not rewritten. Its configVersion then
                // stays below 2 and this check repeats on every load until saveClasses writes the
                // file for another reason.
                if (needsSave) {
                    // Reload migrated classes
                    ClassManager.clearClasses();
                    // Re-registers from the migrated JSON held in memory, because saveClasses
                    // serializes ClassManager's classes rather than this JSON. It then writes the
                    // converted form with configVersion 2. An entry that fails to parse here is
                    // logged and left out of the rewritten file.
                    for (JsonElement element : root.getAsJsonArray("classes")) {
                        try {
                            ClassDefinition classDef = ClassDefinition.fromJson(element.getAsJsonObject());
                            ClassManager.registerClass(classDef);
                        } catch (Exception e) {
                            LOGGER.error("Failed to parse migrated class", e);
                        }
                    }
                    saveClasses();
                    LOGGER.info("Config migration complete");
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to migrate config", e);
        }
    }

    /**
     * Matching is case-insensitive through toLowerCase. Any id other than the four listed,
     * including an empty one, maps to minecraft:nether_star.
     */
    private static String getDefaultItemForClass(String classId) {
        return switch (classId.toLowerCase()) {
            case "warrior" -> "minecraft:diamond_sword";
            case "mage" -> "minecraft:enchanted_book";
            case "ranger" -> "minecraft:bow";
            case "tank" -> "minecraft:shield";
            default -> "minecraft:nether_star";
        };
    }

    /**
     * Builds a fresh root holding configVersion and ClassManager's current classes, then replaces
     * the whole file, since Files.newBufferedWriter truncates an existing classes.json. Keys that
     * ClassDefinition.toJson does not produce are therefore not kept. Only IOException is caught,
     * so an exception from toJson reaches the caller.
     */
    public static void saveClasses() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path classesFile = configPath.resolve("classes.json");

        try {
            // Creates the folder if it is absent, so a save still succeeds when the directory no
            // longer exists; every save method repeats this check.
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("configVersion", CONFIG_VERSION);

            JsonArray classesArray = new JsonArray();

            for (ClassDefinition classDef : ClassManager.getClasses()) {
                classesArray.add(classDef.toJson());
            }

            root.add("classes", classesArray);

            try (Writer writer = Files.newBufferedWriter(classesFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }

            LOGGER.info("Saved {} classes to config", ClassManager.getClasses().size());
        } catch (IOException e) {
            LOGGER.error("Failed to save classes to config", e);
        }
    }

    /**
     * Writes the Raw getter values under the keys loadSideSettings reads. A save followed by a
     * reload restores both flags and the list, except that an empty definitions array is replaced
     * on load by ClassConfig's side entries.
     */
    public static void saveSideSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path sideFile = configPath.resolve("sides.json");

        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("enabled", SideSettingsManager.isSideSelectionEnabledRaw());
            root.addProperty("requireBeforeClassSelection", SideSettingsManager.isSideRequiredBeforeClassSelectionRaw());

            JsonArray arr = new JsonArray();
            for (String entry : SideSettingsManager.getSideEntries()) {
                arr.add(entry);
            }
            root.add("definitions", arr);

            try (Writer writer = Files.newBufferedWriter(sideFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }

            LOGGER.info("Saved side settings ({} definitions)", SideSettingsManager.getSideEntries().size());
        } catch (IOException e) {
            LOGGER.error("Failed to save side settings", e);
        }
    }

    /**
     * Mirrors loadRaceSettings: the three flags and definitions use the key names it reads, so
     * renaming a key here needs the same change there.
     */
    public static void saveRaceSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path raceFile = configPath.resolve("races.json");

        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("enabled", RaceSettingsManager.isRaceSelectionEnabledRaw());
            root.addProperty("requireBeforeClassSelection", RaceSettingsManager.isRaceRequiredBeforeClassSelectionRaw());
            root.addProperty("requireBeforeSideSelection", RaceSettingsManager.isRaceRequiredBeforeSideSelectionRaw());

            JsonArray arr = new JsonArray();
            for (String entry : RaceSettingsManager.getRaceEntries()) {
                arr.add(entry);
            }
            root.add("definitions", arr);

            try (Writer writer = Files.newBufferedWriter(raceFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }

            LOGGER.info("Saved race settings ({} definitions)", RaceSettingsManager.getRaceEntries().size());
        } catch (IOException e) {
            LOGGER.error("Failed to save race settings", e);
        }
    }

    /**
     * Stores only the enabled flag, read through the Raw getter, under the key that
     * loadCharacterProfileSettings reads.
     */
    public static void saveCharacterProfileSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path characterProfileFile = configPath.resolve("character_profile.json");
        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("enabled", CharacterProfileSettingsManager.isCharacterProfileMenuEnabledRaw());

            try (Writer writer = Files.newBufferedWriter(characterProfileFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("Saved character profile settings");
        } catch (IOException e) {
            LOGGER.error("Failed to save character profile settings", e);
        }
    }

    /**
     * The file gets the Raw authentication flag, while the log message reads
     * isAuthenticationEnabled, a separate getter.
     */
    public static void saveAuthSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path authFile = configPath.resolve("auth_settings.json");
        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("enabled", AuthSettingsManager.isAuthenticationEnabledRaw());

            try (Writer writer = Files.newBufferedWriter(authFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("Saved auth settings: enabled={}", AuthSettingsManager.isAuthenticationEnabled());
        } catch (IOException e) {
            LOGGER.error("Failed to save auth settings", e);
        }
    }

    /**
     * Writes the manager's block list under blockedEntityTypes. An empty list still produces the
     * key with an empty array, which loadMobSpawnRestrictions reads back as no restrictions.
     */
    public static void saveMobSpawnRestrictions() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path file = configPath.resolve("mob_spawn_restrictions.json");
        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (String id : MobSpawnRestrictionManager.getBlockedEntityIds()) {
                arr.add(id);
            }
            root.add("blockedEntityTypes", arr);

            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("Saved mob spawn restrictions ({} entries)",
                    MobSpawnRestrictionManager.getBlockedEntityIds().size());
        } catch (IOException e) {
            LOGGER.error("Failed to save mob spawn restrictions", e);
        }
    }

    // Reload all config files, recreating missing settings files with defaults
    public static void reloadClasses() {
        // Needs configPath from an earlier loadClasses. Unlike loadClasses, it runs no migration
        // and does not create the folder first. It catches only IOException, so malformed JSON
        // throws to the caller instead of resetting the managers to defaults.
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path classesFile = configPath.resolve("classes.json");
        Path racesFile = configPath.resolve("races.json");
        Path sidesFile = configPath.resolve("sides.json");
        Path characterProfileFile = configPath.resolve("character_profile.json");
        Path authSettingsFile = configPath.resolve("auth_settings.json");
        Path messengerSettingsFile = configPath.resolve("messenger.json");
        Path mobSpawnRestrictionsFile = configPath.resolve("mob_spawn_restrictions.json");

        try {
            // No else branch: without classes.json the classes already in ClassManager stay as
            // they are, and no default file is written.
            if (Files.exists(classesFile)) {
                loadFromFile(classesFile);
            }

            if (Files.exists(racesFile)) {
                loadRaceSettings(racesFile);
            } else {
                RaceSettingsManager.loadDefaultsFromConfig();
                saveRaceSettings();
            }

            if (Files.exists(sidesFile)) {
                loadSideSettings(sidesFile);
            } else {
                SideSettingsManager.loadDefaultsFromConfig();
                saveSideSettings();
            }

            if (Files.exists(characterProfileFile)) {
                loadCharacterProfileSettings(characterProfileFile);
            } else {
                CharacterProfileSettingsManager.loadDefaultsFromConfig();
                saveCharacterProfileSettings();
            }

            if (Files.exists(authSettingsFile)) {
                loadAuthSettings(authSettingsFile);
            } else {
                AuthSettingsManager.loadDefaultsFromConfig();
                saveAuthSettings();
            }

            if (Files.exists(messengerSettingsFile)) {
                loadMessengerSettings(messengerSettingsFile);
            } else {
                MessengerSettingsManager.loadDefaultsFromConfig();
                saveMessengerSettings();
            }

            if (Files.exists(mobSpawnRestrictionsFile)) {
                loadMobSpawnRestrictions(mobSpawnRestrictionsFile);
            } else {
                MobSpawnRestrictionManager.clear();
                saveMobSpawnRestrictions();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to reload classes", e);
        }
    }

    /**
     * Reloads only sides.json and rewrites it from defaults when it is absent. Runtime exceptions
     * from bad JSON are not caught here.
     */
    public static void reloadSideSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path sidesFile = configPath.resolve("sides.json");
        try {
            if (Files.exists(sidesFile)) {
                loadSideSettings(sidesFile);
            } else {
                SideSettingsManager.loadDefaultsFromConfig();
                saveSideSettings();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to reload side settings", e);
        }
    }

    /**
     * Reloads only races.json and rewrites it from defaults when it is absent. As with sides, only
     * IOException is caught.
     */
    public static void reloadRaceSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path racesFile = configPath.resolve("races.json");
        try {
            if (Files.exists(racesFile)) {
                loadRaceSettings(racesFile);
            } else {
                RaceSettingsManager.loadDefaultsFromConfig();
                saveRaceSettings();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to reload race settings", e);
        }
    }

    /**
     * Each missing key falls back to its ClassConfig value. For example, {"enabled":false} gives
     * enabled false, with both require flags and the definitions taken from ClassConfig.
     */
    private static void loadRaceSettings(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean enabledDefault = ClassConfig.ENABLE_RACE_SELECTION.get();
            boolean requiredClassDefault = ClassConfig.REQUIRE_RACE_BEFORE_CLASS_SELECTION.get();
            boolean requiredSideDefault = ClassConfig.REQUIRE_RACE_BEFORE_SIDE_SELECTION.get();

            boolean enabled = root.has("enabled") ? root.get("enabled").getAsBoolean() : enabledDefault;
            boolean requiredClass = root.has("requireBeforeClassSelection")
                    ? root.get("requireBeforeClassSelection").getAsBoolean()
                    : requiredClassDefault;
            boolean requiredSide = root.has("requireBeforeSideSelection")
                    ? root.get("requireBeforeSideSelection").getAsBoolean()
                    : requiredSideDefault;

            List<String> entries = new ArrayList<>();
            if (root.has("definitions")) {
                root.getAsJsonArray("definitions").forEach(element -> entries.add(element.getAsString()));
            }
            // An explicitly empty definitions array is treated like a missing one, so the file
            // cannot leave the race list empty; the configured race entries are used instead.
            if (entries.isEmpty()) {
                entries.addAll(ClassConfig.getConfiguredRaceEntries());
            }

            // All four values reach the manager in one call after parsing has finished, so a parse
            // error thrown above leaves the previous race settings in place.
            RaceSettingsManager.setSettings(enabled, requiredClass, requiredSide, entries);
            LOGGER.info("Loaded race settings ({} definitions)", RaceSettingsManager.getRaceEntries().size());
        }
    }

    /**
     * Same scheme as loadRaceSettings with two flags. Each missing key uses its ClassConfig value,
     * and an empty or missing definitions array is replaced by the configured side entries.
     */
    private static void loadSideSettings(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean enabledDefault = ClassConfig.ENABLE_SIDE_SELECTION.get();
            boolean requiredDefault = ClassConfig.REQUIRE_SIDE_BEFORE_CLASS_SELECTION.get();

            boolean enabled = root.has("enabled") ? root.get("enabled").getAsBoolean() : enabledDefault;
            boolean required = root.has("requireBeforeClassSelection")
                    ? root.get("requireBeforeClassSelection").getAsBoolean()
                    : requiredDefault;

            List<String> entries = new ArrayList<>();
            if (root.has("definitions")) {
                root.getAsJsonArray("definitions").forEach(element -> entries.add(element.getAsString()));
            }
            if (entries.isEmpty()) {
                entries.addAll(ClassConfig.getConfiguredSideEntries());
            }

            // Called only after every value has parsed, so a failure above leaves the earlier side
            // settings unchanged.
            SideSettingsManager.setSettings(enabled, required, entries);
            LOGGER.info("Loaded side settings ({} definitions)", SideSettingsManager.getSideEntries().size());
        }
    }

    /**
     * A missing enabled key falls back to ClassConfig.ENABLE_CHARACTER_PROFILE_MENU; other keys in
     * the file are ignored.
     */
    private static void loadCharacterProfileSettings(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean enabledDefault = ClassConfig.ENABLE_CHARACTER_PROFILE_MENU.get();
            boolean enabled = root.has("enabled") ? root.get("enabled").getAsBoolean() : enabledDefault;

            CharacterProfileSettingsManager.setCharacterProfileMenuEnabled(enabled);
            LOGGER.info("Loaded character profile settings: enabled={}", enabled);
        }
    }

    /**
     * A missing enabled key falls back to ClassConfig.ENABLE_AUTHENTICATION; a present key that is
     * not a boolean throws before the manager is touched.
     */
    private static void loadAuthSettings(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean enabledDefault = ClassConfig.ENABLE_AUTHENTICATION.get();
            boolean enabled = root.has("enabled") ? root.get("enabled").getAsBoolean() : enabledDefault;

            AuthSettingsManager.setAuthenticationEnabled(enabled);
            LOGGER.info("Loaded auth settings: enabled={}", enabled);
        }
    }

    /**
     * Unlike the other settings loaders, there is no ClassConfig fallback: a missing
     * blockedEntityTypes key yields an empty block list.
     */
    private static void loadMobSpawnRestrictions(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            List<String> blocked = new ArrayList<>();
            if (root.has("blockedEntityTypes")) {
                root.getAsJsonArray("blockedEntityTypes").forEach(element -> blocked.add(element.getAsString()));
            }

            MobSpawnRestrictionManager.setBlockedEntityIds(blocked);
            // The logged count is read after keepOnlyExistingEntityIds runs, so it reports the
            // manager's list at that point rather than the number of ids in the file.
            MobSpawnRestrictionManager.keepOnlyExistingEntityIds();
            LOGGER.info("Loaded mob spawn restrictions ({} entries)", MobSpawnRestrictionManager.getBlockedEntityIds().size());
        }
    }

    /**
     * A missing enabled key falls back to ClassConfig.ENABLE_MESSENGER, matching the single key
     * that saveMessengerSettings writes.
     */
    private static void loadMessengerSettings(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean enabledDefault = ClassConfig.ENABLE_MESSENGER.get();
            boolean enabled = root.has("enabled") ? root.get("enabled").getAsBoolean() : enabledDefault;

            MessengerSettingsManager.setMessengerEnabled(enabled);
            LOGGER.info("Loaded messenger settings: enabled={}", enabled);
        }
    }

    public static void saveMessengerSettings() {
        if (configPath == null) {
            LOGGER.error("Config path not initialized");
            return;
        }

        Path messengerFile = configPath.resolve("messenger.json");
        try {
            if (!Files.exists(configPath)) {
                Files.createDirectories(configPath);
            }

            JsonObject root = new JsonObject();
            root.addProperty("enabled", MessengerSettingsManager.isMessengerEnabledRaw());

            try (Writer writer = Files.newBufferedWriter(messengerFile, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("Saved messenger settings: enabled={}", MessengerSettingsManager.isMessengerEnabledRaw());
        } catch (IOException e) {
            LOGGER.error("Failed to save messenger settings", e);
        }
    }

    /**
     * Returns null until loadClasses has run; after that it returns the classmod folder inside the
     * directory given to it.
     */
    public static Path getConfigPath() {
        return configPath;
    }
}
