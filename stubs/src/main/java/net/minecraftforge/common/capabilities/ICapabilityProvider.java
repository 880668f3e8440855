/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

/** Something that can hand out capability data. */
public interface ICapabilityProvider {
    /** The data for the capability, or an empty optional; side may be null. */
    <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side);

    /** The data for the capability, asked without a side. */
    default <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
