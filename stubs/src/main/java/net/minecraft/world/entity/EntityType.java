/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * An entity kind. Its id comes from {@link ForgeRegistries#ENTITY_TYPES}; kinds that can be
 * summoned carry a factory.
 */
public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;
    private Holder.Reference<EntityType<?>> holder;

    /** Host-internal: a kind made by {@code factory} (null for kinds that cannot be summoned). */
    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    /** The registry holder: the kind's key and tags. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<EntityType<?>> m_204041_() {
        if (holder == null) {
            holder = new Holder.Reference<>((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES, this);
        }
        return holder;
    }

    /** The id's path, e.g. "zombie". */
    public String m_147048_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "unregistered" : id.m_135815_();
    }

    /** The kind's name, as a translatable text. */
    public Component m_20676_() {
        return Component.m_237115_(getDescriptionId());
    }

    /** Host-internal: the translation key, "entity.&lt;namespace&gt;.&lt;path&gt;". */
    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Host-internal: a new entity of this kind in {@code level}, or null if the kind cannot be made. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }
}
