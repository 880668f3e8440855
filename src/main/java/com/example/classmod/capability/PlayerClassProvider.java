/*
 * Attaches a PlayerClassData to each player that does not already have one and exposes it as the
 * PLAYER_CLASS capability. The provider creates the data lazily, and one instance backs both
 * capability lookups and NBT save and load. register declares the data type on the mod bus, while
 * the nested Events class handles capability attachment on the Forge bus.
 */
package com.example.classmod.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerClassProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    
    public static final Capability<PlayerClassData> PLAYER_CLASS = CapabilityManager.get(
        new CapabilityToken<PlayerClassData>() {});
    
    /**
     * Key under which this data is attached to and saved with the player; its namespace repeats
     * the mod id.
     */
    public static final ResourceLocation IDENTIFIER = ResourceLocation.fromNamespaceAndPath("classmod", "player_class");
    
    private PlayerClassData data = null;
    private final LazyOptional<PlayerClassData> optional = LazyOptional.of(this::createData);
    
    /**
     * Creates the instance on first use and then reuses it, so the LazyOptional and the NBT
     * methods always work on the same object.
     */
    private PlayerClassData createData() {
        if (this.data == null) {
            this.data = new PlayerClassData();
        }
        return this.data;
    }
    
    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty optional, and the side argument is ignored.
        return cap == PLAYER_CLASS ? optional.cast() : LazyOptional.empty();
    }
    
    @Override
    public CompoundTag serializeNBT() {
        return this.createData().serializeNBT();
    }
    
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        this.createData().deserializeNBT(nbt);
    }
    
    public static void register(RegisterCapabilitiesEvent event) {
        event.register(PlayerClassData.class);
    }
    
    @Mod.EventBusSubscriber(modid = "classmod")
    public static class Events {
        @SubscribeEvent
        public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            // Skips non-players and any player that already exposes the capability, so the data is
            // never attached twice.
            if (event.getObject() instanceof Player && !event.getObject().getCapability(PLAYER_CLASS).isPresent()) {
                event.addCapability(IDENTIFIER, new PlayerClassProvider());
            }
        }
    }
    
    public static LazyOptional<PlayerClassData> getPlayerClass(Player player) {
        return player.getCapability(PLAYER_CLASS);
    }
}
