/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Does the host's part of starting the mod: finds the {@code @Mod} class and the
 * {@code @Mod.EventBusSubscriber} classes, constructs the mod, posts the lifecycle events in the
 * host's order, starts the server, logs the local player in, then takes plain host input line by
 * line and prints what the player sees.
 *
 * <p>Usage: {@code Launcher RUN_DIR [--dedicated] [--player NAME] [--op] [--mods id,id]}.
 * Input lines: {@code /command}, {@code key MAPPING}, {@code screen}, {@code click N},
 * {@code clickat X Y}, {@code scroll X Y DELTA} (mouse wheel; negative scrolls down), {@code type N TEXT}, {@code press KEY} (esc, enter, tab, backspace, arrows), {@code join NAME [op]}, {@code leave NAME},
 * {@code tick [N]}, the player's actions {@code hold ITEM [COUNT]}, {@code use}, {@code useon X Y Z},
 * {@code break X Y Z}, {@code attack ENTITY}, {@code interact ENTITY}, {@code spawn ENTITY},
 * {@code craft ITEM [COUNT]}, {@code equip SLOT ITEM}, {@code move X Y Z}, {@code die}, {@code relog NAME [op]} (the client logs in as another player), and
 * {@code quit}.
 */
public final class Launcher {
    /** The keys {@code press} knows, with their key codes. */
    private static final java.util.Map<String, Integer> KEYS = java.util.Map.of(
            "esc", 256, "enter", 257, "tab", 258, "backspace", 259,
            "right", 262, "left", 263, "down", 264, "up", 265);
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/");

    private final Path runDir;
    private final boolean dedicated;
    private String playerName;
    private java.util.function.Consumer<Screen> screenPrinter;
    private final boolean op;
    private final PrintStream out;
    private final Map<String, String> addresses = new HashMap<>();
    /** The running server. */
    public MinecraftServer server;
    /** The client. */
    public Minecraft client;
    /** The local player's account id. */
    public UUID playerId;
    private boolean running;

    /** A launcher for the run folder, printing to {@code out}. */
    public Launcher(Path runDir, boolean dedicated, String playerName, boolean op, PrintStream out) {
        this.runDir = runDir;
        this.dedicated = dedicated;
        this.playerName = playerName;
        this.op = op;
        this.out = out;
    }

    /** Starts from the command line and reads input lines until {@code quit} or the end of input. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Launcher RUN_DIR [--dedicated] [--player NAME] [--op] [--mods id,id]");
            System.exit(2);
        }
        boolean dedicated = false;
        boolean op = false;
        String name = "Player";
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--dedicated" -> dedicated = true;
                case "--op" -> op = true;
                case "--player" -> name = args[++i];
                case "--mods" -> System.setProperty("stub.mods", args[++i]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Launcher launcher = new Launcher(Path.of(args[0]).toAbsolutePath(), dedicated, name, op, System.out);
        launcher.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (launcher.running && (line = in.readLine()) != null) {
            if (!line.isBlank()) {
                System.out.println("> " + line);
                launcher.handle(line.trim());
            }
        }
        if (launcher.running) {
            launcher.handle("quit");
        }
        // As the game's exit: the server has stopped and saved, so the process ends (shutdown hooks run).
        System.exit(0);
    }

    /**
     * Loads the mod as the host does, starts the server and logs the local player in.
     */
    public void start() throws Exception {
        Files.createDirectories(runDir);
        FMLPaths.setGameDir(runDir);
        DistExecutor.setDist(Dist.CLIENT);
        MinecraftForge.EVENT_BUS.clear();
        ServerPlayer.CHAT_SINK = (player, message) -> out.println((player.m_20148_().equals(playerId) ? "[chat] "
                : "[chat to " + player.m_36316_().getName() + "] ") + message.getString());
        LocalPlayer.CHAT_SINK = message -> out.println("[chat] " + message.getString());
        SimpleChannel.UNDELIVERED = (player, message) ->
                out.println("[packet to " + player.m_36316_().getName() + "] " + message.getClass().getSimpleName());

        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : scanModClasses()) {
            if (type.isAnnotationPresent(Mod.class)) {
                modClasses.add(type);
            }
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
        if (modClasses.size() != 1) {
            throw new IllegalStateException("expected one @Mod class, found " + modClasses);
        }
        Class<?> modClass = modClasses.get(0);
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin(modClass.getAnnotation(Mod.class).value());
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            List<Dist> dists = info.value().length == 0 ? List.of(Dist.values()) : List.of(info.value());
            if (dists.contains(DistExecutor.getDist())) {
                info.bus().bus().register(subscriber);
            }
        }

        context.getModEventBus().post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent commonSetup = new FMLCommonSetupEvent();
        context.getModEventBus().post(commonSetup);
        commonSetup.runEnqueuedWork();
        client = Minecraft.start(runDir);
        context.getModEventBus().post(new FMLClientSetupEvent());
        context.getModEventBus().post(new RegisterKeyMappingsEvent());

        server = new MinecraftServer(runDir, dedicated);
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        if (ModList.get().isLoaded("epicfight")) {
            EpicFightCommand.register(server.m_129892_().m_82094_(), out);
        }
        out.println("[server] started (" + (dedicated ? "dedicated" : "integrated") + ")");

        screenPrinter = screen -> out.println(screen == null ? "[screen] closed"
                : "[screen] " + screen.m_96636_().getString() + " (" + screen.getClass().getSimpleName() + ")");
        login(playerName, op);
    }

    /** Logs the client in as the named player, as the host does when a player connects. */
    private void login(String name, boolean asOp) {
        playerName = name;
        playerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Minecraft.SCREEN_LISTENER = null;
        client.setPlayer(new LocalPlayer(name, playerId));
        client.m_91152_(null);
        Minecraft.SCREEN_LISTENER = screenPrinter;
        running = true;
        if (server.connect(name, playerId, asOp, address(name)) == null) {
            out.println("[disconnected] " + server.lastLoginRefusal.getString());
            running = false;
            return;
        }
        out.println("[server] " + name + " joined");
        client.tick();
    }

    /** The local player on the server, or null once it has left. */
    public ServerPlayer player() {
        return server.m_6846_().m_11259_(playerId);
    }

    /** Runs one input line; returns whether the session goes on. */
    public boolean handle(String line) {
        if (!running) {
            return false;
        }
        ServerPlayer before = player();
        try {
            run(line);
        } catch (RuntimeException e) {
            out.println("[error] " + e);
        }
        if (running && player() == null) {
            out.println("[disconnected]" + (before == null || before.disconnectReason == null ? ""
                    : " " + before.disconnectReason.getString()));
            running = false;
        }
        return running;
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(player().m_20203_(), line);
            client.tick();
            return;
        }
        String[] words = line.split("\\s+");
        ServerPlayer player = player();
        switch (words[0]) {
            case "key" -> {
                KeyMapping mapping = KeyMapping.byName(words[1]);
                if (mapping == null) {
                    out.println("[error] no key mapping " + words[1]);
                    return;
                }
                mapping.press();
                client.tick();
            }
            case "screen" -> printScreen();
            case "click" -> {
                AbstractWidget widget = widget(Integer.parseInt(words[1]));
                client.f_91080_.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0,
                        widget.m_252907_() + widget.m_93694_() / 2.0, 0);
                client.tick();
            }
            case "clickat" -> {
                client.f_91080_.m_6375_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                client.tick();
            }
            case "scroll" -> {
                client.f_91080_.m_6050_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                client.tick();
            }
            case "type" -> {
                if (!(widget(Integer.parseInt(words[1])) instanceof EditBox box)) {
                    out.println("[error] widget " + words[1] + " is not an edit box");
                    return;
                }
                String[] parts = line.split("\\s+", 3);
                box.m_94144_(parts.length > 2 ? parts[2] : "");
                client.tick();
            }
            case "press" -> {
                Integer code = KEYS.get(words[1]);
                if (code == null) {
                    out.println("[error] no key " + words[1] + ", one of " + KEYS.keySet());
                    return;
                }
                if (client.f_91080_ != null) {
                    client.f_91080_.m_7933_(code, 0, 0);
                }
                client.tick();
            }
            case "join" -> {
                String name = words[1];
                UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                ServerPlayer joined = server.connect(name, id, words.length > 2 && words[2].equals("op"), address(name));
                out.println(joined == null ? "[server] " + name + " refused: " + server.lastLoginRefusal.getString()
                        : "[server] " + name + " joined");
            }
            case "leave" -> {
                ServerPlayer other = server.m_6846_().m_11255_(words[1]);
                if (other != null) {
                    server.disconnect(other);
                    out.println("[server] " + words[1] + " left");
                }
            }
            case "tick" -> {
                int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < n && running && player() != null; i++) {
                    server.tick();
                    client.tick();
                }
            }
            case "hold" -> {
                player.m_150109_().f_35974_.set(player.m_150109_().selected, stack(words, 1));
                tickAll();
            }
            case "use" -> report(ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND));
            case "useon" -> report(ServerPlayerGameMode.useItemOn(player, InteractionHand.MAIN_HAND, pos(words)));
            case "break" -> report(ServerPlayerGameMode.destroyBlock(player, pos(words)));
            case "attack" -> report(ServerPlayerGameMode.attack(player, entity(words[1])));
            case "interact" -> report(ServerPlayerGameMode.interact(player, InteractionHand.MAIN_HAND, entity(words[1])));
            case "spawn" -> {
                Entity mob = type(words[1]).create(server.overworld());
                report(mob instanceof Mob m && ServerPlayerGameMode.spawn(server.overworld(), m));
            }
            case "craft" -> report(ServerPlayerGameMode.craft(player, stack(words, 1)));
            case "equip" -> {
                ServerPlayerGameMode.equip(player, EquipmentSlot.valueOf(words[1].toUpperCase()),
                        stack(words, 2));
                tickAll();
            }
            case "move" -> {
                player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                tickAll();
            }
            case "die" -> {
                player.kill();
                server.respawn(player, true);
                out.println("[server] " + playerName + " respawned");
                client.tick();
            }
            case "relog" -> {
                server.disconnect(player);
                out.println("[server] " + playerName + " left");
                login(words[1], words.length > 2 && words[2].equals("op"));
            }
            case "quit" -> {
                server.stop();
                running = false;
                out.println("[server] stopped");
            }
            default -> out.println("[error] unknown input: " + line);
        }
    }

    /** The player's address: one per name for the whole run, 127.0.0.1 for the first. */
    private String address(String name) {
        return addresses.computeIfAbsent(name, key -> "127.0.0." + (addresses.size() + 1));
    }

    private void tickAll() {
        server.tick();
        client.tick();
    }

    private void report(boolean done) {
        out.println(done ? "[action] done" : "[action] refused");
        tickAll();
    }

    /** The item named by {@code words[at]}, as many as {@code words[at + 1]} says (one if absent). */
    private static ItemStack stack(String[] words, int at) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(words[at])),
                words.length > at + 1 ? Integer.parseInt(words[at + 1]) : 1);
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static EntityType<?> type(String id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id));
        if (type == null) {
            throw new IllegalArgumentException("no entity type " + id);
        }
        return type;
    }

    /** The nearest living entity of the type in the level, or a new one spawned for the action. */
    private Entity entity(String id) {
        EntityType<?> type = type(id);
        for (Entity e : server.overworld().getEntities()) {
            if (e.m_6095_() == type && !e.isRemoved() && !(e instanceof net.minecraft.world.entity.LivingEntity l && l.isDead())) {
                return e;
            }
        }
        Entity created = type.create(server.overworld());
        server.overworld().addFreshEntity(created);
        return created;
    }

    /** The open screen's widgets, in the order they were added. */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> list = new ArrayList<>();
        if (client.f_91080_ != null) {
            for (GuiEventListener child : client.f_91080_.m_6702_()) {
                if (child instanceof AbstractWidget w && w.f_93624_) {
                    list.add(w);
                }
            }
        }
        return list;
    }

    private AbstractWidget widget(int index) {
        List<AbstractWidget> list = widgets();
        if (index < 0 || index >= list.size()) {
            throw new IllegalArgumentException("no widget " + index);
        }
        return list.get(index);
    }

    /** Prints the open screen's title, its widgets numbered with their text and values, and its drawn text. */
    public void printScreen() {
        Screen screen = client.f_91080_;
        if (screen == null) {
            out.println("[screen] none");
            return;
        }
        client.render();
        out.println("[screen] " + screen.m_96636_().getString() + " (" + screen.getClass().getSimpleName() + ")");
        List<AbstractWidget> list = widgets();
        for (int i = 0; i < list.size(); i++) {
            AbstractWidget w = list.get(i);
            StringBuilder line = new StringBuilder("  " + i + ": " + w.getClass().getSimpleName() + " \"" + w.m_6035_().getString() + "\"");
            if (w instanceof EditBox box) {
                line.append(" value=\"").append(box.m_94155_()).append('"');
            } else if (w instanceof AbstractSliderButton slider) {
                line.append(" value=").append(String.format("%.2f", slider.getValue()));
            }
            if (!w.f_93623_) {
                line.append(" (inactive)");
            }
            line.append(" @").append(w.m_252754_()).append(',').append(w.m_252907_());
            out.println(line);
        }
        for (String text : client.lastFrame.drawn) {
            out.println("  | " + text);
        }
    }

    /** The mod's classes: every class beside the mod's {@code META-INF/mods.toml}, outside the host's packages. */
    private static List<Class<?>> scanModClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path toml = toPath(url);
            Path root = toml.getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    if (name.endsWith(".class") && HOST_PACKAGES.stream().noneMatch(name::startsWith)) {
                        classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                    }
                }
            }
        }
        return classes;
    }

    private static Path toPath(URL url) throws IOException, URISyntaxException {
        if (url.getProtocol().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(url.toURI(), java.util.Map.of());
            } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(url.toURI());
            }
            return fs.getPath("META-INF/mods.toml");
        }
        return Path.of(url.toURI());
    }
}
