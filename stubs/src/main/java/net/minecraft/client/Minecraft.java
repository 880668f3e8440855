/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client: the local player, the one open screen, the window and the client's managers. It
 * runs on the thread that started it; work handed to {@link #execute(Runnable)} from other threads
 * waits for the next {@link #tick()}.
 */
public class Minecraft {
    /** Host-internal: called with the new screen (or null) after each screen change; null means nobody listens. */
    public static Consumer<Screen> SCREEN_LISTENER;
    /** Host-internal: the surface of the last frame drawn, with the text and items on it. */
    public GuiGraphics lastFrame = new GuiGraphics();

    private static Minecraft instance;

    /** The player this client plays as; null until logged in. */
    public LocalPlayer f_91074_;
    /** The open screen, or null. */
    public Screen f_91080_;
    /** The font. */
    public final Font f_91062_ = new Font();
    /** The game folder (config, screenshots and other files live under it). */
    public final File f_91069_;
    /** The mouse. */
    public final MouseHandler f_91067_ = new MouseHandler();

    private final Thread clientThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private ClientPacketListener connection;
    private int fps;
    private int framesThisSecond;
    private long secondStart = System.currentTimeMillis();

    private Minecraft(Path gameDir) {
        this.f_91069_ = gameDir.toFile();
        this.clientThread = Thread.currentThread();
    }

    /** Host-internal: makes the client with its game folder, on the calling thread, and returns it. */
    public static Minecraft start(Path gameDir) {
        instance = new Minecraft(gameDir);
        return instance;
    }

    /** The client (null before {@link #start(Path)}). */
    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Host-internal: logs the local player in (a new connection that lists the server's players)
     * or out (null: no player, no connection). What was queued for the previous connection is dropped.
     */
    public void setPlayer(LocalPlayer player) {
        tasks.clear();
        this.f_91074_ = player;
        this.connection = player == null ? null : new ClientPacketListener();
        syncPlayerList();
    }

    /**
     * Shows the screen: the old one is told it is removed, the new one is set up in the window's
     * GUI size (427x240), {@code ScreenEvent.Init.Post} is posted and {@link #SCREEN_LISTENER} is
     * told. Null closes the screen; with no
     * player logged in the title screen is shown instead.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91074_ == null) {
            screen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (old != null) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
            if (f_91080_ != screen) {
                return;
            }
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, screen.m_6702_(), screen::addWidget, screen::removeWidget));
        }
        if (SCREEN_LISTENER != null) {
            SCREEN_LISTENER.accept(screen);
        }
    }

    /** Runs the task on the client: now when called on the client thread, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Host-internal: a packet that arrived from the server, handled at the start of the next tick. */
    public void receive(Runnable packet) {
        tasks.add(packet);
    }

    /**
     * Host-internal: one client tick, between {@code ClientTickEvent} START and END. Runs the tasks
     * handed over from other threads, brings the player list up to date with the server, posts key
     * events for the queued key mapping clicks (clicks nobody took are then dropped) and ticks the
     * open screen; then draws a frame.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        syncPlayerList();
        postKeyEvents();
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        render();
    }

    /**
     * Posts a key press event for the first mapping with queued clicks, over and over while the
     * listeners keep taking clicks; clicks left over are dropped.
     */
    private void postKeyEvents() {
        while (true) {
            KeyMapping next = null;
            int queued = 0;
            for (KeyMapping mapping : KeyMapping.all()) {
                queued += mapping.clickCount();
                if (next == null && mapping.hasClicks()) {
                    next = mapping;
                }
            }
            if (next == null) {
                return;
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(next.getKeyCode(), 0, 1, 0));
            int left = 0;
            for (KeyMapping mapping : KeyMapping.all()) {
                left += mapping.clickCount();
            }
            if (left >= queued) {
                for (KeyMapping mapping : KeyMapping.all()) {
                    mapping.releaseAll();
                }
                return;
            }
        }
    }

    /**
     * Host-internal: draws one frame and counts it for the frame rate: the in-game overlay (posting
     * {@code RenderGuiOverlayEvent.Post}) while a player is logged in, then the open screen
     * (posting {@code ScreenEvent.Render.Post}).
     */
    public void render() {
        GuiGraphics graphics = new GuiGraphics();
        lastFrame = graphics;
        int mouseX = (int) (f_91067_.m_91589_() / Window.GUI_SCALE);
        int mouseY = (int) (f_91067_.m_91594_() / Window.GUI_SCALE);
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, 0f));
        }
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, mouseX, mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, 0f));
        }
        framesThisSecond++;
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            secondStart = now;
        }
    }

    private void syncPlayerList() {
        if (connection == null) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<com.mojang.authlib.GameProfile> profiles = new ArrayList<>();
        if (server != null) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                profiles.add(player.m_36316_());
            }
        }
        connection.setPlayers(profiles);
    }

    /** The connection to the server, or null when not logged in. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** The window. */
    public Window m_91268_() {
        return window;
    }

    /** The texture manager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** The resource manager. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** The language manager. */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** The sound manager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** Block tints. */
    public BlockColors m_91298_() {
        return blockColors;
    }

    /** Item tints. */
    public ItemColors getItemColors() {
        return itemColors;
    }

    /** Effect icons. */
    public MobEffectTextureManager m_91306_() {
        return mobEffectTextures;
    }

    /** Frames drawn in the last whole second. */
    public int m_260875_() {
        return fps;
    }
}
