/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus at load, for mods to register the data types they attach. */
public class RegisterCapabilitiesEvent extends Event {
    public RegisterCapabilitiesEvent() {
    }

    /** Registers the capability named by this type. */
    public void register(Class<?> type) {
        CapabilityManager.byName(type.getName()).markRegistered();
    }
}
