/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * An open inventory view of a player, with the stack held on the mouse cursor. Syncing to the
 * client is not modelled: the client here reads the server's objects directly, so the sync calls
 * have nothing to send.
 */
public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.f_41583_;

    /** The stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    /** Sends changed slots to the client (nothing to send here). */
    public void m_38946_() {
    }

    /** Sends every slot to the client (nothing to send here). */
    public void m_182423_() {
    }

    /** Reacts to a change in the container's slots (nothing to recompute here). */
    public void m_6199_(Container container) {
    }
}
