/*
 * Covers a class change approved by an op and Reload in the class editor. The change test runs
 * once with the starter-kit setting true and once with it false, editing the common TOML between
 * Alice's request and the approval, then checks kit and health after Alice picks Ranger on her
 * next start. The Reload test changes the class file on disk under an open editor and checks that
 * a confirmed reload shows the disk values.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The starter kit after an approved class change, and Reload in the class editor. */
class StarterKitAndReloadTest {
    @TempDir
    Path runDir;

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void approvedChangeGivesTheNewKitOnlyWhenKitsAreNotFirstTimeOnly(boolean onlyFirstTime) throws Exception {
        Game alice = Game.start(runDir, "Alice", false);
        alice.setUp("Elf", "Warrior");
        // click 1 sends the request, which is kept after quit for Boss to approve.
        alice.run("key key.classmod.request_class_change", "type 0 I want a bow", "click 1", "quit");
        Path toml = runDir.resolve("config/classmod-common.toml");
        // Edited while no host runs, so the next start reads the changed flag.
        Files.writeString(toml, Files.readString(toml).replace("giveStarterKitOnlyFirstTime = true",
                "giveStarterKitOnlyFirstTime = " + onlyFirstTime));

        Game boss = PlayerTest.admin(runDir);
        boss.run("key key.classmod.open_requests_gui");
        String approved = boss.click("Approve");
        assertTrue(approved.contains("[chat to Alice] Your class change was approved. Choose a new class."), approved);
        boss.run("quit");

        Game again = Game.start(runDir, "Alice", false);
        // The approval reopens class selection on Alice's next start.
        assertEquals("ClassSelectionScreen", again.screen());
        again.click("Ranger");
        String picked = again.click("Confirm");
        assertTrue(picked.contains("[chat] Class chosen: Ranger."), picked);
        // Ranger's 32 arrows arrive only when kits are not first-time-only; the 16 bread from the
        // Warrior kit stays either way.
        assertEquals(onlyFirstTime ? 0 : 32, again.count("minecraft:arrow"));
        assertEquals(16, again.count("minecraft:bread"));
        // 18 differs from the Warrior's 30, so the old class bonus no longer applies.
        assertEquals(18.0, PlayerTest.value(again, "minecraft:generic.max_health"));
    }

    @Test
    void reloadAfterConfirmDiscardsEditsAndShowsTheClassesFromDisk() throws Exception {
        Game game = Game.start(runDir, "Boss", true);
        game.setUp("Elf", "Warrior");
        game.run("key key.classmod.open_admin_gui");
        // Types Knight into the Name field as an unsaved edit.
        game.run("type " + game.widget("Name") + " Knight", "tick 5");
        Path classes = runDir.resolve("config/classmod/classes.json");
        // The disk copy is changed under the open editor, renaming Warrior to Berserker.
        Files.writeString(classes, Files.readString(classes).replace("\"Warrior\"", "\"Berserker\""));

        assertTrue(game.click("Reload").contains("(ConfirmScreen)"));
        game.click("Yes");
        game.run("tick 5");
        assertEquals("AdminConfigScreen", game.screen());
        String editor = game.run("screen");
        // Both the Name field and the list entry show Berserker, so the unsaved Knight was
        // dropped.
        assertTrue(editor.contains("EditBox \"Name\" value=\"Berserker\""), editor);
        assertTrue(editor.contains("\"> Berserker\""), editor);
    }
}
