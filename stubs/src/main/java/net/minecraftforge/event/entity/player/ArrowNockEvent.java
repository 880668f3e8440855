/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus when a player starts drawing a bow; cancelling stops the draw. */
public class ArrowNockEvent extends Event {
    private final Player player;
    private final ItemStack bow;
    private final InteractionHand hand;

    public ArrowNockEvent(Player player, ItemStack bow, InteractionHand hand) {
        this.player = player;
        this.bow = bow;
        this.hand = hand;
    }

    public Player getEntity() {
        return player;
    }

    /** The bow being drawn. */
    public ItemStack getBow() {
        return bow;
    }
}
