/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

/**
 * The game's registries, seeded with a modest set of vanilla entries: the ids the mod's code and
 * default data name, plus enough more that pickers have something to list. Items and blocks have
 * air as the default entry (an unknown id gives air); the others give null.
 */
public final class ForgeRegistries {
    /** Items. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Registries.f_256913_, id("air"));
    /** Blocks. */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(Registries.f_256747_, id("air"));
    /** Entity kinds. */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Registries.f_256939_, null);
    /** Effects. */
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(ResourceKey.registry(id("mob_effect")), null);
    /** Attributes. */
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>(ResourceKey.registry(id("attribute")), null);

    static {
        seedBlocksAndItems();
        seedEntityTypes();
        seedEffects();
        seedAttributes();
        // Epic Fight's skill book, when the start reports Epic Fight loaded.
        if (net.minecraftforge.fml.ModList.get().isLoaded("epicfight")) {
            ((ForgeRegistry<Item>) ITEMS).register(ResourceLocation.fromNamespaceAndPath("epicfight", "skillbook"), new Item());
        }
    }

    private ForgeRegistries() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    /** A block that keeps extra data in the world. */
    private static class ContainerBlock extends Block implements EntityBlock {
        ContainerBlock() {
            super(true, false);
        }
    }

    private static Block block(String path, Block block) {
        ForgeRegistry<Block> blocks = (ForgeRegistry<Block>) BLOCKS;
        blocks.register(id(path), block);
        if (!path.equals("air")) {
            item(path, new BlockItem(block));
        }
        return block;
    }

    private static Item item(String path, Item item) {
        return ((ForgeRegistry<Item>) ITEMS).register(id(path), item);
    }

    /**
     * The game's registries hold every vanilla entry, while this stub holds only the ids listed
     * here. An item or block id that is missing below, such as netherite_pickaxe, gives air here
     * even though the game has it.
     */
    private static void seedBlocksAndItems() {
        ForgeRegistry<Item> items = (ForgeRegistry<Item>) ITEMS;
        block("air", new Block(false, false));
        item("air", new Item());
        block("stone", new Block(true, false));
        block("cobblestone", new Block(true, false));
        block("dirt", new Block(true, false));
        block("grass_block", new Block(true, false));
        block("sand", new Block(true, false));
        block("gravel", new Block(true, false));
        block("oak_log", new Block(true, false));
        block("birch_log", new Block(true, false));
        block("oak_planks", new Block(true, false));
        block("birch_planks", new Block(true, false));
        block("oak_leaves", new Block(false, false));
        block("glass", new Block(false, false));
        block("coal_ore", new Block(true, false));
        block("iron_ore", new Block(true, false));
        block("gold_ore", new Block(true, false));
        block("diamond_ore", new Block(true, false));
        block("redstone_ore", new Block(true, false));
        block("iron_block", new Block(true, false));
        block("diamond_block", new Block(true, false));
        block("bricks", new Block(true, false));
        block("obsidian", new Block(true, false));
        block("crafting_table", new Block(true, false));
        block("bookshelf", new Block(true, false));
        block("chest", new ContainerBlock() {
            @Override
            public boolean occludes() {
                return false;
            }
        });
        block("furnace", new ContainerBlock());
        block("barrier", new Block(false, false));
        block("lever", new Block(false, true));
        block("redstone_block", new Block(true, true));
        block("redstone_torch", new Block(false, true));
        block("torch", new Block(false, false));
        block("white_wool", new Block(true, false));
        block("red_wool", new Block(true, false));
        block("white_carpet", new Block(false, false));
        block("tnt", new Block(true, false));
        block("ice", new Block(false, false));
        block("snow_block", new Block(true, false));

        item("wooden_sword", new SwordItem());
        item("stone_sword", new SwordItem());
        item("iron_sword", new SwordItem());
        item("golden_sword", new SwordItem());
        item("diamond_sword", new SwordItem());
        item("netherite_sword", new SwordItem());
        Item woodenPickaxe = item("wooden_pickaxe", new DiggerItem());
        Item stonePickaxe = item("stone_pickaxe", new DiggerItem());
        Item ironPickaxe = item("iron_pickaxe", new DiggerItem());
        Item diamondPickaxe = item("diamond_pickaxe", new DiggerItem());
        item("iron_axe", new DiggerItem());
        item("diamond_axe", new DiggerItem());
        item("iron_shovel", new DiggerItem());
        item("bow", new BowItem());
        item("crossbow", new CrossbowItem());
        item("trident", new TridentItem());
        item("shield", new ShieldItem());
        item("arrow", new Item());
        item("spectral_arrow", new Item());
        item("firework_rocket", new Item());
        for (String material : new String[] {"leather", "iron", "diamond"}) {
            item(material + "_helmet", new ArmorItem(EquipmentSlot.HEAD));
            item(material + "_chestplate", new ArmorItem(EquipmentSlot.CHEST));
            item(material + "_leggings", new ArmorItem(EquipmentSlot.LEGS));
            item(material + "_boots", new ArmorItem(EquipmentSlot.FEET));
        }
        item("bread", new Item(64, true));
        item("apple", new Item(64, true));
        item("carrot", new Item(64, true));
        item("cooked_beef", new Item(64, true));
        item("cookie", new Item(64, true));
        item("golden_apple", new Item(64, true));
        item("diamond", new Item());
        item("emerald", new Item());
        item("iron_ingot", new Item());
        item("gold_ingot", new Item());
        item("coal", new Item());
        item("redstone", new Item());
        item("stick", new Item());
        item("book", new Item());
        item("paper", new Item());
        item("enchanted_book", new Item(1, false));
        item("nether_star", new Item());
        item("ender_pearl", new Item(16, false));
        item("snowball", new Item(16, false));
        item("experience_bottle", new Item());

        // In the game, tags are loaded from data packs when a world loads, and the vanilla
        // pickaxes tag also lists golden and netherite pickaxes. Here the tag is fixed when the
        // class loads and holds only these four.
        items.tag(id("pickaxes"), woodenPickaxe, stonePickaxe, ironPickaxe, diamondPickaxe);
    }

    private static void seedEntityTypes() {
        ForgeRegistry<EntityType<?>> types = (ForgeRegistry<EntityType<?>>) ENTITY_TYPES;
        types.register(id("player"), new EntityType<>(null));
        types.register(id("item"), new EntityType<>(null));
        EntityType<?> skeleton = null;
        EntityType<?> stray = null;
        EntityType<?> witherSkeleton = null;
        for (String path : new String[] {"zombie", "skeleton", "stray", "wither_skeleton", "creeper", "spider",
                "enderman", "witch", "cow", "pig", "sheep", "chicken", "wolf", "villager", "iron_golem"}) {
            EntityType<Mob> type = types.register(id(path), new EntityType<Mob>(Mob::new));
            switch (path) {
                case "skeleton" -> skeleton = type;
                case "stray" -> stray = type;
                case "wither_skeleton" -> witherSkeleton = type;
                default -> { }
            }
        }
        // This tag is also fixed in code rather than loaded from data packs.
        types.tag(id("skeletons"), skeleton, stray, witherSkeleton);
    }

    private static void seedEffects() {
        ForgeRegistry<MobEffect> effects = (ForgeRegistry<MobEffect>) MOB_EFFECTS;
        String[][] seeds = {
            {"speed", "B"}, {"slowness", "H"}, {"haste", "B"}, {"mining_fatigue", "H"}, {"strength", "B"},
            {"instant_health", "B"}, {"instant_damage", "H"}, {"jump_boost", "B"}, {"nausea", "H"},
            {"regeneration", "B"}, {"resistance", "B"}, {"fire_resistance", "B"}, {"water_breathing", "B"},
            {"invisibility", "B"}, {"blindness", "H"}, {"night_vision", "B"}, {"hunger", "H"}, {"weakness", "H"},
            {"poison", "H"}, {"wither", "H"}, {"health_boost", "B"}, {"absorption", "B"}, {"saturation", "B"},
            {"glowing", "N"}, {"levitation", "H"}, {"luck", "B"}, {"unluck", "H"}, {"slow_falling", "B"},
        };
        for (String[] seed : seeds) {
            MobEffectCategory category = switch (seed[1]) {
                case "B" -> MobEffectCategory.BENEFICIAL;
                case "H" -> MobEffectCategory.HARMFUL;
                default -> MobEffectCategory.NEUTRAL;
            };
            effects.register(id(seed[0]), new MobEffect(category));
        }
    }

    /**
     * Only these eleven generic attributes are seeded. The game also registers others, such as
     * zombie.spawn_reinforcements and horse.jump_strength, which give null from this stub.
     */
    private static void seedAttributes() {
        ForgeRegistry<Attribute> attributes = (ForgeRegistry<Attribute>) ATTRIBUTES;
        Object[][] seeds = {
            {"generic.max_health", 20.0, 1.0, 1024.0},
            {"generic.follow_range", 32.0, 0.0, 2048.0},
            {"generic.knockback_resistance", 0.0, 0.0, 1.0},
            {"generic.movement_speed", 0.7, 0.0, 1024.0},
            {"generic.flying_speed", 0.4, 0.0, 1024.0},
            {"generic.attack_damage", 2.0, 0.0, 2048.0},
            {"generic.attack_knockback", 0.0, 0.0, 5.0},
            {"generic.attack_speed", 4.0, 0.0, 1024.0},
            {"generic.armor", 0.0, 0.0, 30.0},
            {"generic.armor_toughness", 0.0, 0.0, 20.0},
            {"generic.luck", 0.0, -1024.0, 1024.0},
        };
        for (Object[] seed : seeds) {
            String path = (String) seed[0];
            attributes.register(id(path), new Attribute("attribute.name." + path,
                    (Double) seed[1], (Double) seed[2], (Double) seed[3]));
        }
    }
}
