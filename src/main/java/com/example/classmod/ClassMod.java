/*
 * Bootstraps the mod: the constructor wires listeners onto the mod bus and the global Forge bus,
 * registers the player capability and the common config, and leaves all file loading to common
 * setup. Common setup then registers the network channel and loads class definitions, auth data
 * and private chat links from the config directory, in that order, inside enqueued work. Commands
 * are added whenever the game raises its command-registration event. A client-only nested class
 * just logs when client setup finishes.
 */
package com.example.classmod;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.command.AuthCommand;
import com.example.classmod.command.ClassCommand;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.AuthManager;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.event.AttributeEventHandler;
import com.example.classmod.event.AuthEventHandler;
import com.example.classmod.event.ClassRestrictionEventHandler;
import com.example.classmod.event.EpicFightProgressionHandler;
import com.example.classmod.event.MobSpawnRestrictionEventHandler;
import com.example.classmod.event.PlayerActionLogEventHandler;
import com.example.classmod.event.PlayerJoinHandler;
import com.example.classmod.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

@Mod(ClassMod.MODID)
public class ClassMod {
    public static final String MODID = "classmod";
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Runs once when the mod is constructed; no config file or saved data is read here, only later
     * in commonSetup.
     */
    public ClassMod() {
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        IEventBus modEventBus = context.getModEventBus();
        
        // Register setup handlers
        modEventBus.addListener(this::commonSetup);
        
        // Register our event handlers
        MinecraftForge.EVENT_BUS.register(this);
        // Each handler is registered as an object, so only its instance @SubscribeEvent methods
        // receive Forge bus events.
        MinecraftForge.EVENT_BUS.register(new AuthEventHandler());
        MinecraftForge.EVENT_BUS.register(new PlayerJoinHandler());
        MinecraftForge.EVENT_BUS.register(new AttributeEventHandler());
        MinecraftForge.EVENT_BUS.register(new ClassRestrictionEventHandler());
        MinecraftForge.EVENT_BUS.register(new MobSpawnRestrictionEventHandler());
        MinecraftForge.EVENT_BUS.register(new PlayerActionLogEventHandler());
        MinecraftForge.EVENT_BUS.register(new EpicFightProgressionHandler());
        
        // Register capability events on the mod event bus
        modEventBus.addListener(PlayerClassProvider::register);
        
        // Register config
        context.registerConfig(ModConfig.Type.COMMON, ClassConfig.SPEC);
        
        LOGGER.info("ClassMod initialized!");
    }
    
    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the block on the main thread after parallel setup; the channel is
        // registered first, and the class count is logged only after all three loaders have run.
        event.enqueueWork(() -> {
            // Register network channel
            ModNetwork.register();
            
            // Load classes from config
            ClassConfigData.loadClasses(FMLPaths.CONFIGDIR.get());
            // Load auth data
            AuthManager.initialize(FMLPaths.CONFIGDIR.get());
            // Load private chat links
            PrivateChatManager.initialize(FMLPaths.CONFIGDIR.get());
            
            LOGGER.info("ClassMod common setup complete. Loaded {} classes.", 
                       ClassManager.getClasses().size());
        });
    }
    
    /**
     * Reaches this method only because the constructor registered this instance on the Forge bus;
     * both command trees go into the same dispatcher.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Register auth commands
        AuthCommand.register(event.getDispatcher());
        
        // Register class commands
        ClassCommand.register(event.getDispatcher());
    }
    
    /**
     * Subscribed automatically on the mod bus and only on the physical client, so a dedicated
     * server never runs this setup hook.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        private static final Logger LOGGER = LogUtils.getLogger();
        
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            LOGGER.info("ClassMod client setup complete.");
        }
    }
}
