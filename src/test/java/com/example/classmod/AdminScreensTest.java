/*
 * UI-driven JUnit tests for the admin screens: the class editor and attribute picker, the module
 * switches, race and side settings, and the script console. Each test copies a set of default
 * config files, written once before any test runs, into its own temporary directory, then starts
 * the game and checks chat, packet and screen output. After that it checks the saved JSON files
 * and the player's data. One test sends admin packets from a non-op player and checks that the
 * server ignores them.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ClassManager;
import com.example.classmod.network.AdminSaveClassesPacket;
import com.example.classmod.network.AdminSaveMessengerSettingsPacket;
import com.example.classmod.network.AdminSaveRaceSettingsPacket;
import com.example.classmod.network.AdminSaveSideSettingsPacket;
import com.example.classmod.network.ExecuteIngameScriptPacket;
import com.example.classmod.network.ModNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The class editor, the modules switches, race and side settings, the command console. */
class AdminScreensTest {
    /**
     * Every test gets a fresh run directory, so files one test saves never reach another test.
     */
    @TempDir
    Path dir;

    /** The config files as a first start writes them (the mod's settings live in statics for the JVM). */
    @TempDir
    static Path pristine;

    /**
     * A single non-op start that quits straight away writes the default config files into
     * pristine.
     */
    @BeforeAll
    static void writeDefaults() throws Exception {
        Game.start(pristine, "Seed", false).run("quit");
    }

    /**
     * Starts a player on the default settings who has picked Human, the first side and Warrior and
     * filled in the profile.
     */
    private static Game ready(Path dir, String name, boolean op) throws Exception {
        // The default JSON files are copied in before Game.start, so the game finds the default
        // settings on disk and not whatever an earlier test saved.
        Path config = Files.createDirectories(dir.resolve("config/classmod"));
        try (var files = Files.list(pristine.resolve("config/classmod"))) {
            // The method-reference cast lets a Stream be used in a for-each loop, and the
            // try-with-resources closes the directory listing.
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                Files.copy(f, config.resolve(f.getFileName()));
            }
        }
        Game game = Game.start(dir, name, op);
        game.setUp("Human", "Warrior");
        // Everything printed during setup is read here and dropped.
        game.output();
        return game;
    }

    private static String file(Path dir, String name) throws Exception {
        return Files.readString(dir.resolve("config/classmod/" + name));
    }

    @Test
    void editedClassWithPickedAttributeIsSavedAppliedAndBroadcast() throws Exception {
        Game game = ready(dir, "Admin", true);
        game.run("join Bob", "key key.classmod.open_admin_gui");
        // The scroll brings the attribute list into view, so the Max Health row can be clicked.
        game.run("type " + game.widget("Name") + " Berserker", "scroll 300 100 -20");
        game.click("Max Health");
        assertEquals("AttributePickerScreen", game.screen());
        // Typing "luck" into the picker's search box filters the list, and the click then picks
        // the first row.
        game.run("type 0 luck", "clickat 50 62");
        // The box right after the Luck label holds the amount, which is why the index is label
        // plus one.
        game.run("type " + (game.widget("Luck") + 1) + " 25");
        String saved = game.click("Save");
        // Bob only sees the saved definitions if the server broadcasts them to every online
        // player.
        assertTrue(saved.contains("[packet to Bob] SyncClassDefinitionsPacket") && saved.contains("[chat] Class settings saved."), saved);

        String json = file(dir, "classes.json");
        assertTrue(json.contains("\"displayName\": \"Berserker\""), json);
        // The description, longer than an edit box's default limit, is saved whole.
        assertTrue(json.contains(ClassManager.getClass("warrior").orElseThrow().getDescription())
                && ClassManager.getClass("warrior").orElseThrow().getDescription().length() > 32, json);
        // The (?s) flag lets ".*" cross line breaks, so the pattern matches the attribute id and
        // its amount even when they sit on separate lines of the pretty-printed JSON.
        assertTrue(json.matches("(?s).*\"minecraft:generic.luck\",\\s*\"amount\": 25.0.*"), json);
        // The admin is a Warrior: the saved attribute applies at once.
        var luck = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_("minecraft:generic.luck"));
        // The admin already holds the edited class, so the new Luck amount of 25 shows up at once
        // on the live attribute.
        assertEquals(25.0, game.player().m_21051_(luck).getValue(), 1e-9);
    }

    @Test
    void deletingTheClassAPlayerHoldsSendsThemBackToClassSelection() throws Exception {
        Game game = ready(dir, "Admin", true);
        // Scrolling down by 100 brings the Delete class button into reach.
        game.run("key key.classmod.open_admin_gui", "scroll 300 100 -100");
        game.click("Delete class");
        String saved = game.click("Save");
        // The admin held warrior, so deleting it leaves them with no class and sends them back to
        // class selection.
        assertTrue(saved.contains("[chat] That class is not available."), saved);
        assertEquals("ClassSelectionScreen", game.screen());
        assertEquals("", game.data().getClassId());
        assertFalse(file(dir, "classes.json").contains("\"warrior\""));
    }

    @Test
    void nonAdminGetsNoAdminScreenAndItsAdminPacketsAreIgnored() throws Exception {
        Game game = ready(dir, "Eve", false);
        game.run("key key.classmod.open_admin_gui", "key key.classmod.open_script_console");
        assertEquals("none", game.screen());
        // These packets go straight to the server and skip the admin screens, so only the
        // server-side permission checks can stop them.
        ModNetwork.sendToServer(new AdminSaveClassesPacket(List.of()));
        ModNetwork.sendToServer(new AdminSaveMessengerSettingsPacket(false));
        ModNetwork.sendToServer(new AdminSaveRaceSettingsPacket(false, false, false, List.of()));
        ModNetwork.sendToServer(new AdminSaveSideSettingsPacket(false, false, List.of()));
        ModNetwork.sendToServer(new ExecuteIngameScriptPacket("class set Eve mage"));
        // One tick lets the server handle the queued packets. Only the script packet answers, and
        // it answers with a refusal.
        String out = game.run("tick");
        assertTrue(out.contains("[chat] You need operator permission to run scripts."), out);
        assertEquals("warrior", game.data().getClassId());
        assertTrue(file(dir, "classes.json").contains("\"warrior\""));
        for (String name : List.of("messenger.json", "races.json", "sides.json")) {
            assertTrue(file(dir, name).contains("\"enabled\": true"), name);
        }
    }

    @Test
    void modulesSwitchOffAndBackOnAndTakeEffect() throws Exception {
        Game game = ready(dir, "Admin", true);
        game.run("join Bob", "key key.classmod.open_admin_gui");
        game.click("Modules");
        String off = game.click("Disable all");
        assertTrue(off.contains("[packet to Bob] SyncMessengerSettingsPacket"), off);
        // After Disable all, no row on the Modules screen shows an "On" switch.
        assertFalse(game.run("screen").contains("\"On\""));
        // Disable all turns off all five modules and writes each one's own file.
        for (String name : List.of("races.json", "sides.json", "character_profile.json", "auth_settings.json", "messenger.json")) {
            assertTrue(file(dir, name).contains("\"enabled\": false"), name);
        }
        // The two escapes close the Modules screen and then the admin screen. A disabled messenger
        // then opens nothing.
        game.run("press esc", "press esc", "key key.classmod.open_messenger");
        assertEquals("none", game.screen());

        game.run("key key.classmod.open_admin_gui");
        game.click("Modules");
        String on = game.run("click 9"); // the messenger row's switch
        assertTrue(on.contains("The messenger is enabled."), on);
        assertTrue(file(dir, "messenger.json").contains("\"enabled\": true"));
        // Turning one switch back on changes only that module, and auth stays off.
        assertTrue(file(dir, "auth_settings.json").contains("\"enabled\": false"));
        game.run("press esc", "press esc", "key key.classmod.open_messenger");
        assertEquals("MessengerScreen", game.screen());
    }

    @Test
    void addedRaceWithClassRuleIsSavedOfferedAndEnforced() throws Exception {
        Game admin = ready(dir, "Admin", true);
        admin.run("key key.classmod.open_admin_gui");
        admin.click("Modules");
        admin.run("click 3"); // the race row's Configure
        admin.click("Add race");
        // The new race row's input boxes are found by counting back from the end of the widget
        // list. Box row is the id, row+1 the name, row+2 the description, and row+3 opens the
        // access rules editor.
        int row = admin.launcher.widgets().size() - 5;
        admin.run("type " + row + " Orc", "type " + (row + 1) + " Orc", "type " + (row + 2) + " Green raiders");
        admin.run("click " + (row + 3));
        assertEquals("AccessRulesEditorScreen", admin.screen());
        admin.click("Add allowed class");
        admin.run("clickat 100 115"); // "warrior - Warrior" in the class id picker
        admin.run("type " + admin.widget("Allowed skills") + " Bash");
        // The first Save closes the rules editor. The second Save stores the race settings.
        admin.click("Save");
        String saved = admin.click("Save");
        assertTrue(saved.contains("[chat] Race settings saved."), saved);
        // Each race is saved as one pipe-joined string of id, name, description, allowed classes
        // and allowed skills. The typed "Bash" is stored lower-cased as "bash".
        assertTrue(file(dir, "races.json").contains("\"orc|Orc|Green raiders|warrior|bash\""), file(dir, "races.json"));
        // An existing race's long description is saved whole, not cut to an edit box's default limit.
        assertTrue(file(dir, "races.json").contains("Versatile and ambitious people adapted to many lands"));
        admin.run("quit");

        Game orc = Game.start(dir, "Newbie", false);
        orc.click("Orc");
        orc.click("Confirm");
        // Pressing right moves the side choice before the second Confirm.
        orc.run("press right");
        orc.click("Confirm");
        orc.click("Mage");
        assertTrue(orc.click("Confirm").contains("[chat] Your race cannot choose this class."));
        // After the refusal the class screen is opened again so a valid class can be picked.
        orc.run("key key.classmod.open_class_gui", "tick");
        orc.click("Warrior");
        assertTrue(orc.click("Confirm").contains("[chat] Class chosen: Warrior."));
        assertEquals("orc", orc.data().getRaceId());
    }

    @Test
    void addedSideIsSavedToSidesJsonAndOfferedOnSideSelection() throws Exception {
        Game admin = ready(dir, "Admin", true);
        admin.run("key key.classmod.open_admin_gui");
        admin.click("Modules");
        admin.run("click 5"); // the side row's Configure
        assertEquals("SideAdminConfigScreen", admin.screen());
        admin.click("Add side");
        // A side row has six widgets from the end, one more than a race row, so the offset is 6
        // here.
        int row = admin.launcher.widgets().size() - 6;
        admin.run("type " + row + " pirates", "type " + (row + 1) + " Pirates", "type " + (row + 2) + " Sea raiders");
        assertTrue(admin.click("Save").contains("[chat] Faction settings saved."));
        assertTrue(file(dir, "sides.json").contains("pirates|Pirates|Sea raiders"), file(dir, "sides.json"));
        admin.run("quit");

        Game fresh = Game.start(dir, "Newbie", false);
        fresh.click("Human");
        fresh.click("Confirm");
        assertEquals("SideSelectionScreen", fresh.screen());
        assertTrue(fresh.run("screen").contains("Pirates"));
    }

    @Test
    void consoleRunsTheQueueAndTheTypedCommandAsOneScript() throws Exception {
        Game game = ready(dir, "Admin", true);
        game.run("join Bob", "key key.classmod.open_script_console");
        // The queued command starts with a slash, and the console still runs it.
        game.run("type 0 /class set Bob mage");
        game.click("Add");
        // Semicolons split the typed text into three commands. With the queued one that makes
        // four: setting Bob to mage and Admin to ranger succeed, while the unknown class and the
        // unknown command fail, which gives 2 and 2.
        game.run("type 0 class set Admin ranger; class set Bob nosuchclass; nosuchcommand");
        String ran = game.click("Run");
        assertTrue(ran.contains("[chat] Script finished: 2 succeeded, 2 failed."), ran);
        assertEquals("ranger", game.data().getClassId());
        var bob = game.launcher.server.m_6846_().m_11255_("Bob");
        assertEquals("mage", PlayerClassProvider.getPlayerClass(bob).resolve().orElseThrow().getClassId());
    }

    @Test
    void consoleRunsAtMostSixtyCommandsAndThenCoolsDown() throws Exception {
        Game game = ready(dir, "Root", true); // another admin: the cooldown is per player
        game.run("key key.classmod.open_script_console");
        // There are 61 commands, one over the limit, so the 61st is dropped with a notice. Every
        // pardon that does run counts as failed.
        game.run("type 0 " + "pardon Nobody;".repeat(61));
        String ran = game.click("Run");
        assertTrue(ran.contains("[chat] Script finished: 0 succeeded, 60 failed."), ran);
        assertTrue(ran.contains("[chat] Only the first 60 commands were run."), ran);
        game.run("type 0 class set Root mage");
        // The second run comes right after the first and is refused, so the class stays warrior.
        String again = game.click("Run");
        assertTrue(again.contains("[chat] Please wait a moment before running another script."), again);
        assertEquals("warrior", game.data().getClassId());
    }
}
