/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Host-internal: the player actions the game turns into Forge events (using an item, clicking,
 * breaking and placing blocks, attacking, interacting, crafting, equipping) and a natural mob
 * spawn. Each returns whether the action went through.
 */
public final class ServerPlayerGameMode {
    private ServerPlayerGameMode() {
    }

    /** Right-clicks the held item: RightClickItem, then for a bow ArrowNock, then use start. */
    public static boolean useItem(ServerPlayer player, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) {
            return false;
        }
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return true;
        }
        if (stack.m_41720_() instanceof ProjectileWeaponItem
                && MinecraftForge.EVENT_BUS.post(new ArrowNockEvent(player, stack, hand))) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, stack, 72000))) {
            return false;
        }
        player.startUsingItem(hand);
        return true;
    }

    /** Right-clicks a block; a held block item is then placed against it, above. */
    public static boolean useItemOn(ServerPlayer player, InteractionHand hand, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, hand, pos);
        if (MinecraftForge.EVENT_BUS.post(click) || click.getUseItem() == Event.Result.DENY) {
            return false;
        }
        ItemStack stack = player.m_21120_(hand);
        if (!(stack.m_41720_() instanceof BlockItem blockItem)) {
            return true;
        }
        BlockPos target = new BlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
        BlockState replaced = player.m_9236_().m_8055_(target);
        BlockState placed = blockItem.m_40614_().m_49966_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(target, replaced, placed, player))) {
            return false;
        }
        player.m_9236_().setBlock(target, placed);
        stack.m_41774_(1);
        return true;
    }

    /** Left-clicks and then breaks a block. */
    public static boolean destroyBlock(ServerPlayer player, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos))) {
            return false;
        }
        BlockState state = player.m_9236_().m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, state, player))) {
            return false;
        }
        player.m_9236_().setBlock(pos, Blocks.f_50016_.m_49966_());
        return true;
    }

    /** Attacks an entity with the attack damage attribute's value. */
    public static boolean attack(ServerPlayer player, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            return false;
        }
        if (target instanceof LivingEntity living) {
            AttributeInstance damage = player.m_21051_(
                    ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_("generic.attack_damage")));
            living.hurt(new DamageSource("player", player), damage == null ? 1.0f : (float) damage.getValue());
        }
        return true;
    }

    /** Right-clicks an entity: EntityInteractSpecific, then EntityInteract. */
    public static boolean interact(ServerPlayer player, InteractionHand hand, Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, target))
                && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target));
    }

    /** Crafts a stack: the result goes into the inventory, then ItemCraftedEvent is posted. */
    public static boolean craft(ServerPlayer player, ItemStack result) {
        player.m_150109_().m_36054_(result.m_41777_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result));
        return true;
    }

    /** Puts a stack into an equipment slot; the player's next tick reports the change. */
    public static boolean equip(ServerPlayer player, EquipmentSlot slot, ItemStack stack) {
        player.m_8061_(slot, stack);
        return true;
    }

    /** A natural spawn: PositionCheck, FinalizeSpawn, then the mob joins the level. */
    public static boolean spawn(ServerLevel level, Mob mob) {
        MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, level);
        MinecraftForge.EVENT_BUS.post(check);
        if (check.getResult() == Event.Result.DENY) {
            return false;
        }
        MobSpawnEvent.FinalizeSpawn finalize = new MobSpawnEvent.FinalizeSpawn(mob, level);
        MinecraftForge.EVENT_BUS.post(finalize);
        return !finalize.isSpawnCancelled() && level.addFreshEntity(mob);
    }
}
