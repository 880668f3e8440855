/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Runs code chosen by the physical side of this process. The process is a game client unless the
 * host switches it (setDist) before the mod loads.
 */
public final class DistExecutor {
    private static Dist dist = Dist.CLIENT;

    private DistExecutor() {
    }

    /** Returns the value made by the client supplier on a client, by the server supplier otherwise. */
    public static <T> T safeRunForDist(Supplier<SafeSupplier<T>> clientTarget, Supplier<SafeSupplier<T>> serverTarget) {
        return (dist == Dist.CLIENT ? clientTarget : serverTarget).get().get();
    }

    /** Host-internal: the physical side of this process. */
    public static Dist getDist() {
        return dist;
    }

    /** Host-internal: sets the physical side, for a start as a dedicated server. */
    public static void setDist(Dist value) {
        dist = value;
    }

    /** A supplier handed over as a method reference, so its side's classes load only when called. */
    @FunctionalInterface
    public interface SafeSupplier<T> extends Supplier<T> {
    }
}
