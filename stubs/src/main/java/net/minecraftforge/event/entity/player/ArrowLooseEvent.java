/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the game bus when a player releases a drawn bow. Cancelling, or a charge of 0,
 * fires no arrow.
 */
public class ArrowLooseEvent extends Event {
    private final Player player;
    private final ItemStack bow;
    private int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, int charge) {
        this.player = player;
        this.bow = bow;
        this.charge = charge;
    }

    public Player getEntity() {
        return player;
    }

    /** The bow released. */
    public ItemStack getBow() {
        return bow;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }
}
