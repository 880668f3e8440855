/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An entity with health, attributes, effects, equipment and an item in use. Each tick it counts
 * effects down and posts {@link LivingEquipmentChangeEvent} for every slot whose stack changed
 * since the last tick.
 */
public class LivingEntity extends Entity {
    /** Host-internal: the attributes (id to base value) every mob has. */
    public static final Map<String, Double> MOB_ATTRIBUTES = Map.of(
            "minecraft:generic.max_health", 20.0,
            "minecraft:generic.movement_speed", 0.25,
            "minecraft:generic.follow_range", 16.0,
            "minecraft:generic.attack_damage", 2.0,
            "minecraft:generic.armor", 0.0,
            "minecraft:generic.armor_toughness", 0.0,
            "minecraft:generic.knockback_resistance", 0.0);

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private ItemStack useItem = ItemStack.f_41583_;
    private DamageSource lastDamageSource;

    /** Host-internal: a living entity with the given attributes (id to base value), at full health. */
    protected LivingEntity(EntityType<?> type, Level level, UUID uuid, Map<String, Double> attributeBases) {
        super(type, level, uuid);
        for (Map.Entry<String, Double> e : attributeBases.entrySet()) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(e.getKey()));
            if (attribute != null) {
                attributes.put(attribute, new AttributeInstance(attribute, e.getValue(), this::clampHealth));
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            lastEquipment.put(slot, ItemStack.f_41583_);
        }
        this.health = getMaxHealth();
    }

    /** The entity's instance of the attribute, or null if it does not have it. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** Adds an effect; an existing one of the same kind is replaced only by a higher amplifier or, at the same amplifier, a longer duration. Returns whether it was applied. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old != null && (old.m_19564_() > instance.m_19564_()
                || (old.m_19564_() == instance.m_19564_() && old.m_19557_() >= instance.m_19557_()))) {
            return false;
        }
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    /** Removes the effect; returns whether it was there. */
    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /** The active effects. */
    public Collection<MobEffectInstance> m_21220_() {
        return Collections.unmodifiableCollection(effects.values());
    }

    /** The stack in an equipment slot. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    /** Puts a stack in an equipment slot. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    /** The main-hand stack. */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** The off-hand stack. */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** The stack in the hand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.OFF_HAND ? m_21206_() : m_21205_();
    }

    /** Whether an item is being used (a bow drawn, food eaten). */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** The stack being used, or empty. */
    public ItemStack m_21211_() {
        return useItem;
    }

    /** Stops using the item. */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
    }

    /** Host-internal: starts using the stack in the hand (nothing happens for an empty hand). */
    public void startUsingItem(InteractionHand hand) {
        useItem = m_21120_(hand);
    }

    /** Host-internal: the health. */
    public float getHealth() {
        return health;
    }

    /** Host-internal: sets the health, kept between 0 and the max health. */
    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    /** Host-internal: the max health attribute's value. */
    public float getMaxHealth() {
        for (AttributeInstance instance : attributes.values()) {
            if ("attribute.name.generic.max_health".equals(instance.getAttribute().m_22087_())) {
                return (float) instance.getValue();
            }
        }
        return 20.0f;
    }

    private void clampHealth() {
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    /** Host-internal: whether the entity died. */
    public boolean isDead() {
        return dead;
    }

    /**
     * Host-internal: takes damage. Posts {@link LivingHurtEvent} (cancelling it prevents the damage;
     * listeners may change the amount); at zero health the entity dies. Returns whether damage was taken.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (dead) {
            return false;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        lastDamageSource = source;
        health = Math.max(0, health - event.getAmount());
        if (health <= 0) {
            die(source);
        }
        return true;
    }

    /** Host-internal: kills the entity outright. */
    public void kill() {
        health = 0;
        die(new DamageSource("genericKill", null));
    }

    /** Host-internal: posts {@link LivingDeathEvent}; unless it is cancelled the entity is dead. */
    protected void die(DamageSource source) {
        if (dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (health <= 0) {
                health = 1;
            }
            return;
        }
        dead = true;
        onDeath(source);
    }

    /** Host-internal: what happens after death (subclasses drop their items). */
    protected void onDeath(DamageSource source) {
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.get(slot);
            ItemStack now = m_6844_(slot);
            if (!sameStack(before, now)) {
                lastEquipment.put(slot, now.m_41777_());
                MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
            }
        }
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b) && a.m_41613_() == b.m_41613_();
    }
}
