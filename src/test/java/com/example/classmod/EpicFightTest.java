/*
 * Drives the mod through Game with Epic Fight reported as loaded, checking skill XP from hits and
 * kills, the first skill point, the progression screen, buying a skill, skill-book boost charges,
 * the admin editor's Epic Fight fields as saved to classes.json, and that none of it acts when the
 * mod is reported absent. Each test starts from warriorWithRoll, which edits the server's
 * classes.json to give the Warrior a free dodge skill and reloads it before the class is picked.
 * The stub.mods system property lists the mods reported loaded; the after-each hook puts epicfight
 * back so that one test clearing it does not carry over to the next.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.client.ClientClassData;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

/** Epic Fight progression (combat XP, the skills screen, buying skills, skill books, the class editor's settings). */
class EpicFightTest {
    static {
        // The host's registries are filled once, with Epic Fight's items while it is reported loaded.
        System.setProperty("stub.mods", "epicfight");
        // Touching the item registry forces its one-time fill now, while the property still names
        // epicfight and before any test can clear it.
        ForgeRegistries.ITEMS.getKeys();
    }

    /**
     * A new folder for each test, so each start writes its own config.
     */
    @TempDir
    Path runDir;

    /** What picking the class printed in this test's start. */
    private String chosen;

    @AfterEach
    void reportEpicFightLoaded() {
        // Undoes the empty value set in withoutEpicFightNoneOfItActs; the registries keep what was
        // filled in the static block.
        System.setProperty("stub.mods", "epicfight");
    }

    @Test
    void hitsAndKillsRaiseSkillXpAndPoints() throws Exception {
        Game game = warriorWithRoll(runDir, "Ada");
        // The slots are cleared first and the class's free skill is then added, so picking the
        // class prints both commands in that order.
        assertTrue(chosen.contains("[epicfight] Ada: skill clear\n[epicfight] Ada: skill add dodge epicfight:roll"), chosen);
        game.run("attack minecraft:zombie", "attack minecraft:zombie");
        // Two attacks on a zombie must leave exactly 1.2 skill XP.
        assertEquals(1.2, game.data().getEpicFightSkillXp(), 1e-9);
        String kills = "";
        // Each kill is worth 12 XP (see the doubling test), so twelve kills give 144, which passes
        // the 140 XP the first point needs.
        for (int i = 0; i < 12; i++) {
            kills += kill(game);
        }
        assertTrue(kills.contains("[chat] You earned 1 skill point(s)."), kills);
        assertEquals(1, game.data().getEpicFightSkillPoints());
        assertEquals(1, ClientClassData.getEpicFightSkillPoints());
        // The client's copy must match the server's, for points and XP alike.
        assertEquals(game.data().getEpicFightSkillXp(), ClientClassData.getEpicFightSkillXp(), 1e-9);
    }

    @Test
    void classSkillsOpensTheProgressionScreenWithoutTheClassFreeSkills() throws Exception {
        Game game = warriorWithRoll(runDir, "Bea");
        String screen = game.run("/class skills", "screen");
        assertEquals("EpicFightProgressionScreen", game.screen());
        // A new Warrior starts with no points, no XP and no boosts, and the first point costs 140
        // XP.
        assertTrue(screen.contains("Skill points: 0 | XP: 0 / 140 | Training boosts: 0"), screen);
        // Roll is already given free by the class in the dodge slot, so only step is offered.
        assertTrue(screen.contains("epicfight:step [dodge]") && !screen.contains("epicfight:roll"), screen);
    }

    @Test
    void buyingASkillUnlocksItAndSpendsItsPoints() throws Exception {
        Game game = warriorWithRoll(runDir, "Cid");
        // With no points yet, clicking the first entry must unlock nothing.
        game.run("/class skills", "click 0");
        assertTrue(game.data().getUnlockedEpicFightSkills().isEmpty());
        for (int i = 0; i < 12; i++) {
            kill(game);
        }
        // The screen is opened again after the kills so that the click below acts on a screen
        // built with the new point.
        game.run("press esc", "/class skills");
        // Entry 0 is step, and its cost of 1 uses the single point earned.
        assertTrue(game.run("click 0").contains("[chat] Learned epicfight:step for 1 skill points."));
        assertEquals(0, game.data().getEpicFightSkillPoints());
        assertTrue(game.data().hasUnlockedEpicFightSkill("epicfight:step"));
        assertTrue(game.run("press esc", "/class skills", "screen").contains("Learned (cost 1)"));
    }

    @Test
    void studyingASkillBookAddsBoostChargesThatDoubleGains() throws Exception {
        Game game = warriorWithRoll(runDir, "Dee");
        // Two books are held and one is used; that one grants 20 charges.
        String used = game.run("hold epicfight:skillbook 2", "use");
        assertTrue(used.contains("your next 20 training gains are doubled."), used);
        assertEquals(20, game.data().getEpicFightTrainingBoostCharges());
        // One of the two books is consumed.
        assertEquals(1, game.player().m_21205_().m_41613_());
        kill(game);
        // Killing the zombie made two gains, the hits and the kill, and each doubled gain uses one
        // charge: 20 becomes 18.
        assertEquals(19 - 1, game.data().getEpicFightTrainingBoostCharges());
        // Both gains are doubled: 2 × (1.2 from the hits + 12 from the kill) = 26.4.
        assertEquals(2 * (1.2 + 12), game.data().getEpicFightSkillXp(), 1e-9);
    }

    @Test
    void adminSeesAndSavesTheClassEpicFightSettings() throws Exception {
        Game game = warriorWithRoll(runDir, "Eve");
        // Opens the admin editor and scrolls down until the class's Epic Fight fields, with the
        // dodge/roll entry from classes.json, are drawn.
        String editor = game.run("key key.classmod.open_admin_gui", "scroll 300 120 -100", "screen");
        assertTrue(editor.contains("\"dodge\"") && editor.contains("\"roll\""), editor);
        // These clicks change the mode, the replace setting and a slot; the saved file checked
        // below must then show epicfight, false and guard.
        game.click("Mode: keep");
        game.click("Skills: replace");
        game.click("dodge");
        // The stamina field is the widget right after the mode button, which now reads Epic Fight.
        game.run("type " + (game.widget("Mode: Epic Fight") + 1) + " 50");
        game.click("Add Epic Fight skill");
        // Opens the skill picker for the new row; it is found two widgets before the add button.
        String picker = game.run("click " + (game.widget("Add Epic Fight skill") - 2), "screen");
        assertTrue(picker.contains("EpicFightSkillPickerScreen"), picker);
        // Filtering by "step" draws the skill at 10,61, so the click at 20,63 falls inside that
        // row.
        assertTrue(game.run("type 0 step", "screen").contains("10,61 epicfight:step"));
        game.run("clickat 20 63");
        game.click("Save");
        String saved = Files.readString(runDir.resolve("config/classmod/classes.json"));
        // Only the text before the mage entry is checked, so the values must belong to a class
        // that comes earlier in the file.
        saved = saved.substring(0, saved.indexOf("\"mage\""));
        assertTrue(saved.contains("\"epicFightMode\": \"epicfight\"") && saved.contains("\"epicFightStamina\": 50.0")
                && saved.contains("\"replaceEpicFightSkills\": false") && saved.contains("\"slot\": \"guard\"")
                && saved.contains("\"skill\": \"epicfight:step\""), saved);
    }

    @Test
    void withoutEpicFightNoneOfItActs() throws Exception {
        // No mods are reported loaded for this test only; the after-each hook restores epicfight.
        System.setProperty("stub.mods", "");
        Game game = warriorWithRoll(runDir, "Fay");
        assertFalse(chosen.contains("[epicfight]"), chosen);
        kill(game);
        // The book item is still registered from the static block and so can be held, but using it
        // must add no charges.
        game.run("hold epicfight:skillbook", "use");
        assertEquals(0.0, game.data().getEpicFightSkillXp());
        assertEquals(0, game.data().getEpicFightTrainingBoostCharges());
        game.run("key key.classmod.open_admin_gui", "scroll 300 120 -100");
        assertFalse(game.run("screen").contains("Epic Fight"));
    }

    /** An op Warrior (each test its own, as the hit XP cooldown is kept per player) whose class the server's classes.json gives the free skill epicfight:roll. */
    private Game warriorWithRoll(Path dir, String name) throws Exception {
        // Each test starts its own player, because the hit XP cooldown is kept per player.
        Game game = Game.start(dir, name, true);
        Path classes = dir.resolve("config/classmod/classes.json");
        // Only the first empty skill list is replaced, and the test works only if that list is the
        // Warrior's; the reload makes the server read the edit before the class is picked.
        Files.writeString(classes, Files.readString(classes).replaceFirst("\"epicFightSkills\": \\[\\]",
                "\"epicFightSkills\": [{\"slot\": \"dodge\", \"skill\": \"epicfight:roll\"}]"));
        game.run("/class reload");
        chosen = game.pickRaceSideClass("Human", "Warrior");
        game.fillProfile("30");
        game.click("Save profile");
        return game;
    }

    /** Attacks zombies (the launcher makes one if none is left) until one dies; returns what that printed. */
    private static String kill(Game game) {
        String out = game.run("attack minecraft:zombie");
        // Finds a living zombie after the first attack, since that attack spawns one if none is
        // left.
        Mob zombie = game.launcher.server.overworld().getEntities().stream()
                .filter(e -> e instanceof Mob m && m.m_6095_().m_147048_().equals("zombie") && !m.isDead())
                .map(e -> (Mob) e).findFirst().orElseThrow();
        // Stops after 100 more attacks, so a zombie that never dies cannot hang the test.
        for (int i = 0; i < 100 && !zombie.isDead(); i++) {
            out += game.run("attack minecraft:zombie");
        }
        return out;
    }
}
