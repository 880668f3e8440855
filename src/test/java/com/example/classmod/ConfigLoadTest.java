/*
 * Checks that loading the class settings from an empty folder writes the seven JSON files under a
 * classmod subfolder, and that clearing the classes and loading again gives the same class ids,
 * the same mage description and an unchanged classes.json. A last load, run after messenger.json
 * is made invalid, must still leave the same class ids registered.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings files: a first load writes them, a second load reads the same classes back. */
class ConfigLoadTest {
    @TempDir
    Path configDir;

    @Test
    void loadingFromAnEmptyFolderWritesTheSettingsAndASecondLoadReadsThemBack() throws Exception {
        // The folder is new and empty for this test, so every file found afterwards was written by
        // this load.
        ClassConfigData.loadClasses(configDir);
        Path dir = configDir.resolve("classmod");
        for (String file : List.of("classes.json", "races.json", "sides.json", "character_profile.json",
                "auth_settings.json", "messenger.json", "mob_spawn_restrictions.json")) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        // Ids are sorted so the comparison does not depend on the order in which the classes come
        // back.
        List<String> first = ClassManager.getClasses().stream().map(ClassDefinition::getId).sorted().toList();
        String firstDescription = ClassManager.getClass("mage").orElseThrow().getDescription();
        String classesJson = Files.readString(dir.resolve("classes.json"));

        // The classes are reached through static calls and would outlive the first load, so they
        // are cleared here to make the second load take them from the files alone.
        ClassManager.clearClasses();
        ClassConfigData.loadClasses(configDir);
        assertEquals(first, ClassManager.getClasses().stream().map(ClassDefinition::getId).sorted().toList());
        assertEquals(firstDescription, ClassManager.getClass("mage").orElseThrow().getDescription());
        // The file must be identical after the second load, so reading the defaults back must not
        // rewrite them differently.
        assertEquals(classesJson, Files.readString(dir.resolve("classes.json")));

        // A hand-edited file that is no longer JSON does not stop the load.
        Files.writeString(dir.resolve("messenger.json"), "{");
        // "{" is not valid JSON, yet this load must finish without throwing.
        ClassConfigData.loadClasses(configDir);
        assertEquals(first, ClassManager.getClasses().stream().map(ClassDefinition::getId).sorted().toList());
    }
}
