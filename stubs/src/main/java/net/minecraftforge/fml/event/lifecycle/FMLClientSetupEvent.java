/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus after common setup, on a client only, for client-side setup. */
public class FMLClientSetupEvent extends Event {
    public FMLClientSetupEvent() {
    }
}
