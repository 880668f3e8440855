/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.player;

import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A player: an account, an inventory (its hands and armor are the equipment slots), abilities,
 * item cooldowns and the open inventory view.
 */
public class Player extends LivingEntity {
    /** Host-internal: the attributes (id to base value) every player has. */
    public static final Map<String, Double> PLAYER_ATTRIBUTES = Map.of(
            "minecraft:generic.max_health", 20.0,
            "minecraft:generic.movement_speed", 0.1,
            "minecraft:generic.attack_damage", 1.0,
            "minecraft:generic.attack_speed", 4.0,
            "minecraft:generic.armor", 0.0,
            "minecraft:generic.armor_toughness", 0.0,
            "minecraft:generic.knockback_resistance", 0.0,
            "minecraft:generic.luck", 0.0);

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The player's own inventory view. */
    public final InventoryMenu f_36095_ = new InventoryMenu();
    /** The open inventory view (the player's own when nothing else is open). */
    public AbstractContainerMenu f_36096_ = f_36095_;

    /** Host-internal: a player with the account's UUID and name in {@code level}. */
    public Player(Level level, GameProfile profile) {
        super(ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "player")),
                level, profile.getId(), PLAYER_ATTRIBUTES);
        this.profile = profile;
    }

    /** The inventory. */
    public Inventory m_150109_() {
        return inventory;
    }

    /** The abilities. */
    public Abilities m_150110_() {
        return abilities;
    }

    /** The account. */
    public GameProfile m_36316_() {
        return profile;
    }

    /** The item cooldowns. */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** The player's name. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    /** Hands and armor live in the inventory: main hand is the selected hotbar slot. */
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, value);
            case OFFHAND -> inventory.f_35976_.set(0, value);
            default -> inventory.f_35975_.set(slot.getIndex(), value);
        }
    }

    /** Drops the stack at the player's feet as an item in the level and returns it (null for an empty stack). */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity dropped = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack.m_41777_());
        if (level != null) {
            level.addFreshEntity(dropped);
        }
        return dropped;
    }

    /**
     * The ammunition the weapon would shoot: a matching stack in the off hand, then the main hand,
     * then the main slots in order; with none, a single arrow when building without using up items,
     * otherwise empty. Empty for anything that is not a projectile weapon.
     */
    public ItemStack m_6298_(ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem projectileWeapon)) {
            return ItemStack.f_41583_;
        }
        if (projectileWeapon.ammo().test(m_21206_())) {
            return m_21206_();
        }
        if (projectileWeapon.ammo().test(m_21205_())) {
            return m_21205_();
        }
        for (ItemStack stack : inventory.f_35974_) {
            if (projectileWeapon.ammo().test(stack)) {
                return stack;
            }
        }
        if (abilities.f_35937_) {
            return new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "arrow")));
        }
        return ItemStack.f_41583_;
    }

    /** Drops the whole inventory unless the player builds without using up items. */
    @Override
    protected void onDeath(DamageSource source) {
        if (abilities.f_35937_) {
            return;
        }
        for (int i = 0; i <= 40; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                m_36176_(stack, false);
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}
