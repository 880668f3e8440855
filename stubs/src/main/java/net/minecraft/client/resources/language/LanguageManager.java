/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.resources.language;

/** The chosen game language. Here it is always English (en_us), the only language loaded. */
public class LanguageManager {
    /** The chosen language's code. */
    public String m_264236_() {
        return "en_us";
    }
}
