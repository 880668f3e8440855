/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Anything that exists in a level: an id, a UUID, a kind, a position, a facing and a motion. On
 * creation it posts {@link AttachCapabilitiesEvent} and keeps the providers attached by the
 * listeners; {@link #getCapability} asks them in order while the capabilities are valid.
 */
public class Entity implements ICapabilityProvider {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType<?> type;
    protected Level level;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    /** Whether the motion changed and must be sent to the client. */
    public boolean f_19864_;
    private boolean removed;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private boolean capabilitiesValid = true;
    private final CompoundTag persistentData = new CompoundTag();

    /** Host-internal: a new entity of {@code type} in {@code level} with a random UUID. */
    public Entity(EntityType<?> type, Level level) {
        this(type, level, UUID.randomUUID());
    }

    /** Host-internal: a new entity with the given UUID. */
    protected Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
    }

    /** The entity's number, unique in this process. */
    public int m_19879_() {
        return id;
    }

    /** The UUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** The entity's kind. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** The entity's name: its kind's name. */
    public Component m_7755_() {
        return Component.m_237115_(type.getDescriptionId());
    }

    /** The level it is in. */
    public Level m_9236_() {
        return level;
    }

    /** The server, or null on the client. */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    /** x */
    public double m_20185_() {
        return x;
    }

    /** y */
    public double m_20186_() {
        return y;
    }

    /** z */
    public double m_20189_() {
        return z;
    }

    /** The yaw (horizontal facing) in degrees. */
    public float m_146908_() {
        return yRot;
    }

    /** The pitch (vertical facing) in degrees. */
    public float m_146909_() {
        return xRot;
    }

    /** The position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** The block the entity stands in. */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** The motion per tick. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** Sets the motion per tick. */
    public void m_20334_(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    /** Removes the entity from its level. */
    public void m_146870_() {
        this.removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    /** Sends a message to the entity; only players receive messages. */
    public void m_213846_(Component message) {
    }

    /** Whether the entity has at least this permission level; only operators do. */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    /** A command source for this entity, at its position and level, with its permission level. */
    public CommandSourceStack m_20203_() {
        CommandSourceStack source = new CommandSourceStack(m_20194_(), this, permissionLevel());
        if (level instanceof ServerLevel serverLevel) {
            source = source.m_81327_(serverLevel);
        }
        return source.m_81348_(m_20182_());
    }

    /** Host-internal: the permission level commands run by this entity get. */
    protected int permissionLevel() {
        return 0;
    }

    /** Host-internal: moves the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host-internal: turns the entity. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Host-internal: whether the entity was removed. */
    public boolean isRemoved() {
        return removed;
    }

    /** Host-internal: one tick of the entity; moves it by its motion. */
    public void tick() {
        setPos(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
    }

    /** The capability from the first attached provider that has it; empty while capabilities are invalidated. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capabilitiesValid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    /** The capability, asked without a side. */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    /** Makes the capabilities unreadable (done when the entity is replaced, e.g. on respawn). */
    public void invalidateCaps() {
        capabilitiesValid = false;
    }

    /** Makes invalidated capabilities readable again. */
    public void reviveCaps() {
        capabilitiesValid = true;
    }

    /** Extra data that mods keep on the entity; saved with the player. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Host-internal: the saved form of the attached providers that can be saved, by provider id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag saveCapabilities() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            if (e.getValue() instanceof INBTSerializable serializable) {
                out.put(e.getKey().toString(), (Tag) serializable.serializeNBT());
            }
        }
        return out;
    }

    /** Host-internal: loads providers saved by {@link #saveCapabilities()}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadCapabilities(CompoundTag in) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            Tag saved = in.get(e.getKey().toString());
            if (saved != null && e.getValue() instanceof INBTSerializable serializable) {
                serializable.deserializeNBT(saved);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
