/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod, with its metadata. */
public class ModContainer {
    private final IModInfo info;

    /** Host-internal: a container for a mod with the given id and display name. */
    public ModContainer(String modId, String displayName) {
        this.info = new IModInfo() {
            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }

    public IModInfo getModInfo() {
        return info;
    }
}
