/*
 * Checks that per-class restriction rules stop crafting, item use, block and entity interaction,
 * and that the mob blocklist stops spawns, each with chat text naming the rule. Rules are either
 * written straight into the warrior entry of classes.json, between a first run that creates the
 * file and a second start that reads it, or built on the restriction editor and mob spawn screens
 * and saved back. The JSON asserted after saving pins down the file format, and each test then
 * acts in game to show the saved rules take effect without a restart.
 */
package com.example.classmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Class restrictions and the mob spawn blocklist, enforced and edited on the admin screens. */
class RestrictionTest {
    @TempDir
    Path runDir;

    @Test
    void classRulesFromConfigDenyEveryActionWithMessage() throws Exception {
        // Game.warrior makes Rex a Warrior; quitting first leaves classes.json on disk for
        // setRules to edit while no host runs.
        Game.warrior(runDir, "Rex").run("quit");
        // The prefix rule is written in capitals and the entity rule names a tag with #; the
        // lowercase ids below still match, and the messages quote each rule as written.
        setRules("""
                [{"action":"craft","ids":["minecraft:golden_apple"],"message":"No golden apples"},
                 {"action":"use_item","idPrefixes":["Minecraft:Diamond_"]},
                 {"action":"use_item","ids":["minecraft:arrow"]},
                 {"action":"interact_block","ids":["minecraft:crafting_table"]},
                 {"action":"interact_entity","tags":["#minecraft:skeletons"]}]""");
        // Rex starts as an op here, and the rules still deny him.
        Game game = Game.start(runDir, "Rex", true);

        // The golden apple craft is refused with the rule's own message followed by a Reason line,
        // while the 4 sticks still craft.
        String craft = game.run("craft minecraft:golden_apple 2", "craft minecraft:stick 4");
        assertTrue(craft.contains("[chat] No golden apples\n[chat] Reason: Your class Warrior is restricted by id"
                + " minecraft:golden_apple."), craft);
        assertEquals(0, game.count("minecraft:golden_apple"));
        assertEquals(4, game.count("minecraft:stick"));

        String deny = "Not allowed: Use item (Diamond Sword). Your class Warrior is restricted by id prefix Minecraft:Diamond_.";
        String use = game.run("hold minecraft:diamond_sword", "use");
        assertTrue(use.contains(deny) && use.contains("[action] refused"), use);
        // Counting the pieces of the split output shows that one use gives one denial message.
        assertEquals(1, use.split("Not allowed", -1).length - 1, use);
        // Breaking a block or attacking with the diamond sword held is refused as use of that
        // item.
        assertTrue(game.run("break 0 0 0").contains(deny));
        assertTrue(game.run("attack minecraft:cow").contains("[action] refused"));

        // The first useon places the crafting table; the stick is held afterwards so the next
        // click is judged only as block interaction.
        game.run("hold minecraft:crafting_table", "useon 0 0 0", "hold minecraft:stick");
        String block = game.run("useon 0 1 0");
        assertTrue(block.contains("Not allowed: Interact with block (Crafting Table).") && block.contains("refused"), block);
        // Stray is in the skeletons tag, so it is refused, while a cow, matched by no rule, is
        // not.
        String entity = game.run("interact minecraft:stray");
        assertTrue(entity.contains("Interact with entity (Stray). Your class Warrior is restricted by tag"
                + " #minecraft:skeletons."), entity);
        assertTrue(game.run("interact minecraft:cow").contains("[action] done"));

        // Shooting the bow would draw arrows, which the arrow rule refuses, so all 5 crafted
        // arrows remain after 3 ticks.
        String ammo = game.run("craft minecraft:arrow 5", "hold minecraft:bow", "use", "tick 3");
        assertTrue(ammo.contains("Not allowed: Use item (Arrow).") && ammo.contains("refused"), ammo);
        assertEquals(5, game.count("minecraft:arrow"));

        // The refused helmet is not left in the head slot and stays in the inventory with count 1;
        // the allowed iron helmet is worn.
        String equip = game.run("equip head minecraft:diamond_helmet");
        assertTrue(equip.contains("Use item (Diamond Helmet)"), equip);
        assertTrue(game.player().m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertEquals(1, game.count("minecraft:diamond_helmet"));
        game.run("equip head minecraft:iron_helmet");
        assertEquals("minecraft:iron_helmet", id(game.player().m_6844_(EquipmentSlot.HEAD)));
        // Part of a stack still held in the main hand comes back from the offhand too.
        game.run("hold minecraft:diamond_block 10", "equip offhand minecraft:diamond_block 5");
        // 10 held plus the 5 refused from the offhand makes 15.
        assertEquals(15, game.count("minecraft:diamond_block"));
    }

    @Test
    void ruleOrderAndClassScopeDecideTheDenial() throws Exception {
        Game.warrior(runDir, "Rex").run("quit");
        // The fly rule lists bread, yet using bread is done, so a rule only covers its own action;
        // the sword matches both use_item rules and only the first message appears.
        setRules("""
                [{"action":"fly","ids":["minecraft:bread"]},
                 {"action":"use_item","ids":["minecraft:diamond_sword"],"message":"first"},
                 {"action":"use_item","idPrefixes":["minecraft:diamond"],"message":"second"},
                 {"action":"interact_block","ids":["minecraft:crafting_table"]},
                 {"action":"interact_entity","ids":["minecraft:cow"]}]""");
        Game game = Game.start(runDir, "Rex", true);
        assertTrue(game.run("hold minecraft:bread", "use").contains("[action] done"));
        String first = game.run("hold minecraft:diamond_sword", "use");
        assertTrue(first.contains("[chat] first") && !first.contains("second"), first);

        // The held item is checked before the block, the entity before the held item.
        game.run("hold minecraft:crafting_table", "useon 0 0 0", "hold minecraft:diamond_sword");
        // Holding the sword while clicking the table gives the item rule's message and no block
        // text.
        String onBlock = game.run("useon 0 1 0");
        assertTrue(onBlock.contains("[chat] first") && !onBlock.contains("Interact with block"), onBlock);
        String onCow = game.run("interact minecraft:cow");
        assertTrue(onCow.contains("Interact with entity (Cow)") && !onCow.contains("first"), onCow);

        // After /class set the Warrior rules stop applying: the sword is allowed, and a Mage rule
        // from the default config refuses the pickaxe by a tag shown without #.
        game.run("/class set Rex mage");
        assertTrue(game.run("hold minecraft:diamond_sword", "use").contains("[action] done"));
        assertTrue(game.run("hold minecraft:iron_pickaxe", "use").contains("restricted by tag minecraft:pickaxes"));
    }

    @Test
    void restrictionEditorPickersSaveRulesThatApply() throws Exception {
        Game game = Game.warrior(runDir, "Rex");
        // Scrolling far down brings the Edit restrictions button into view.
        game.run("key key.classmod.open_admin_gui", "scroll 300 150 -1000");
        game.click("Edit restrictions");
        assertEquals("ClassRestrictionEditorScreen", game.screen());

        game.click("Add rule");
        // A new rule starts as use_item; widget 3 opens the item picker, whose search box is field
        // 0.
        game.run("click 3", "type 0 diamond_sword");
        game.clickText("[minecraft:diamond_sword");
        game.click("Add rule");
        // Each click on widget 6 steps the new rule's action on once, so one click gives
        // interact_block and two give interact_entity, as the saved JSON shows; widget 9 opens the
        // picker for that action.
        game.run("click 6", "click 9", "type 0 crafting");
        game.clickText("[minecraft:crafting_table");
        game.click("Add rule");
        game.run("click 6", "click 6", "click 9");
        assertEquals("MobEntityPickerScreen", game.screen());
        game.run("type 0 cow");
        game.clickText("[minecraft:cow]");
        // Field 10 holds the deny message of the rule added last.
        game.run("type 10 Cows are sacred");
        String saved = game.click("Save");
        assertTrue(saved.contains("Class settings saved."), saved);

        String rules = warriorJson().get("restrictions").toString();
        // Empty lists and missing messages are left out of each saved rule, and rules keep the
        // order they were added in.
        assertEquals("[{\"action\":\"use_item\",\"ids\":[\"minecraft:diamond_sword\"]},"
                + "{\"action\":\"interact_block\",\"ids\":[\"minecraft:crafting_table\"]},"
                + "{\"action\":\"interact_entity\",\"ids\":[\"minecraft:cow\"],\"message\":\"Cows are sacred\"}]", rules);
        // Saved rules already apply to the running game.
        assertTrue(game.run("hold minecraft:diamond_sword", "use").contains("refused"));
        assertTrue(game.run("interact minecraft:cow").contains("[chat] Cows are sacred"));
    }

    @Test
    void restrictionEditorSavesEveryListOfALoadedRule() throws Exception {
        Game.warrior(runDir, "Rex").run("quit");
        // One loaded rule has both an id list and a tag list; saving it unchanged must keep both,
        // as the two refusals after saving show.
        setRules("[{\"action\": \"use_item\", \"ids\": [\"minecraft:bread\"], \"tags\": [\"#minecraft:pickaxes\"]}]");
        Game game = Game.start(runDir, "Rex", true);
        game.run("key key.classmod.open_admin_gui", "scroll 300 150 -1000");
        game.click("Edit restrictions");
        assertTrue(game.click("Save").contains("Class settings saved."));
        assertTrue(game.run("hold minecraft:iron_pickaxe", "use").contains("refused"));
        assertTrue(game.run("hold minecraft:bread", "use").contains("refused"));
    }

    @Test
    void blockedMobTypesFromConfigDoNotSpawn() throws Exception {
        // Writing the blocklist before the first start makes it the file the host loads.
        Files.createDirectories(runDir.resolve("config/classmod"));
        Files.writeString(runDir.resolve("config/classmod/mob_spawn_restrictions.json"),
                "{\"blockedEntityTypes\": [\" #Zombie \", \"skeleton\", \"minecraft:unicorn\"]}");
        Game game = Game.warrior(runDir, "Rex");
        assertTrue(game.run("spawn minecraft:zombie").contains("[action] refused"));
        assertTrue(game.run("spawn minecraft:skeleton").contains("[action] refused"));
        assertTrue(game.run("spawn minecraft:cow").contains("[action] done"));
        // A mob added straight to the level is kept out as well.
        game.run("interact minecraft:zombie");
        // Scans every entity in the overworld for a zombie instead of trusting the printed result.
        assertTrue(game.launcher.server.overworld().getEntities().stream()
                .noneMatch(e -> ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals("minecraft:zombie")));
    }

    @Test
    void mobSpawnScreenAddsPickedMobAndSavesTheList() throws Exception {
        Files.createDirectories(runDir.resolve("config/classmod"));
        Files.writeString(runDir.resolve("config/classmod/mob_spawn_restrictions.json"),
                "{\"blockedEntityTypes\": [\"minecraft:cow\"]}");
        Game game = Game.warrior(runDir, "Rex");
        game.run("key key.classmod.open_admin_gui");
        game.click("Modules");
        game.run("scroll 100 100 -10");
        List<?> widgets = game.launcher.widgets();
        // The button to the mob spawn screen is the last widget after scrolling.
        game.run("click " + (widgets.size() - 1));
        assertEquals("MobSpawnRestrictionScreen", game.screen());
        assertTrue(game.run("screen").contains("Cow  [minecraft:cow]"));

        // Adding zombie twice leaves 2 entries, cow and zombie, so a duplicate is not added.
        for (int i = 0; i < 2; i++) {
            game.click("Add mob");
            game.run("type 0 zombie");
            game.clickText("[minecraft:zombie]");
        }
        String list = game.run("screen");
        assertTrue(list.contains("Blocked mobs: 2"), list);
        // The X pressed removes cow, as the saved file and the cow that spawns afterwards show.
        game.click("X");
        String saved = game.click("Save");
        assertTrue(saved.contains("1 mob type(s) blocked."), saved);
        String file = Files.readString(runDir.resolve("config/classmod/mob_spawn_restrictions.json"));
        assertTrue(file.contains("minecraft:zombie") && !file.contains("cow"), file);
        assertTrue(game.run("spawn minecraft:zombie").contains("refused"));
        assertTrue(game.run("spawn minecraft:cow").contains("done"));
    }

    /**
     * Returns the class object whose id is warrior, failing the test if there is none.
     */
    private JsonObject warriorJson() throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(runDir.resolve("config/classmod/classes.json"))).getAsJsonObject();
        for (JsonElement c : root.getAsJsonArray("classes")) {
            if (c.getAsJsonObject().get("id").getAsString().equals("warrior")) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("no warrior");
    }

    /**
     * Replaces the restrictions of the warrior entry and writes the whole file back compact;
     * callers quit the host first and start a new one after, so the edit is read at start.
     */
    private void setRules(String rules) throws Exception {
        Path file = runDir.resolve("config/classmod/classes.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement c : root.getAsJsonArray("classes")) {
            if (c.getAsJsonObject().get("id").getAsString().equals("warrior")) {
                c.getAsJsonObject().add("restrictions", JsonParser.parseString(rules));
            }
        }
        Files.writeString(file, root.toString());
    }

    private static String id(ItemStack stack) {
        // The registry key as text; String.valueOf turns a missing key into "null".
        return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }
}
