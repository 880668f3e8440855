/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.resources;

/**
 * An id typed by the kind of thing it names: in {@code Registries} it names a registry whose
 * elements are {@code T}; from a holder it names one element of type {@code T}.
 */
public final class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** Host-internal: the key with the given id. */
    public static <T> ResourceKey<T> registry(ResourceLocation location) {
        return new ResourceKey<>(location);
    }

    /** The id. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + location + "]";
    }
}
