// Stand-in for Minecraft's client start: the host's part of a singleplayer game, played by typed lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Loads the mods, starts an integrated server on a world folder, logs one player in, then reads one action a
 * line and prints what the player would see. Usage: {@code --world DIR --player NAME}.
 */
public class Main {
    private static boolean modsLoaded;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;
    private final Minecraft minecraft = Minecraft.m_91087_();
    private final CommandDispatcher<CommandSourceStack> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    /**
     * Unlike Minecraft's own client entry point, which opens the game window and takes options
     * such as --username and --gameDir, this one takes --world and --player and plays by lines
     * read from standard input; an option given last with no value is ignored, because the loop
     * needs i + 1 < args.length.
     */
    public static void main(String[] args) throws IOException {
        String world = "run/world";
        String name = "Dev";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--world")) world = args[i + 1];
            if (args[i].equals("--player")) name = args[i + 1];
        }
        Main game = start(Path.of(world), name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!game.run(line)) return;
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("Could not read \"" + line + "\": " + e.getMessage());
            }
        }
        game.quit();
    }

    /** Loads the mods (once a program), starts the server on the world folder and logs the player in. */
    public static Main start(Path world, String playerName) throws IOException {
        if (!modsLoaded) {
            ModLoader.loadMods();
            modsLoaded = true;
        }
        return new Main(world, playerName);
    }

    private Main(Path world, String playerName) throws IOException {
        server = new MinecraftServer(world);
        server.start();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(serverCommands));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        player = server.addPlayer(playerName, id);
        localPlayer = new LocalPlayer(new ClientLevel(player.f_19853_.m_46472_()), id, playerName);
        localPlayer.follow(player);
        minecraft.setLevel(localPlayer.f_19853_);
        minecraft.setPlayer(localPlayer);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        tick(1);
    }

    public ServerPlayer player() {
        return player;
    }

    /** Carries out one typed line; false once the game has quit. */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty()) return true;
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "quit" -> {
                quit();
                return false;
            }
            case "tick" -> {
                tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                return true;
            }
            case "look" -> look();
            case "press" -> press(key(words[1]));
            case "hold" -> minecraft.keyDown(key(words[1]));
            case "release" -> minecraft.keyUp(key(words[1]));
            case "click" -> minecraft.clickMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    words.length > 3 && words[3].equals("right") ? 1 : 0);
            case "scroll" -> minecraft.scrollMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]));
            case "type" -> minecraft.typeText(line.substring(4).strip());
            case "travel" -> travel(new ResourceLocation(words[1]));
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else System.out.println("Unknown action: " + line);
            }
        }
        tick(1);
        return true;
    }

    /** Runs n game ticks: the server's, then the client's, then a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The game runs the integrated server on its own thread; here the server tick, the
            // client tick and the frame take turns on one thread, in this fixed order.
            server.tickServer();
            localPlayer.follow(player);
            minecraft.tickClient();
            minecraft.renderFrame();
        }
    }

    /** Logs the player out, stops the server and saves. */
    public void quit() {
        minecraft.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        try {
            server.removePlayer(player);
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            server.stop();
        } catch (IOException e) {
            System.out.println("Could not save the world: " + e.getMessage());
        }
        minecraft.setPlayer(null);
        minecraft.setLevel(null);
    }

    private void press(int key) {
        if (key == GLFW.GLFW_KEY_E && minecraft.f_91080_ == null) {
            minecraft.m_91152_(new InventoryScreen());
            return;
        }
        minecraft.keyDown(key);
        tick(1);
        minecraft.keyUp(key);
    }

    private static int key(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "[" -> GLFW.GLFW_KEY_LEFT_BRACKET;
            case "]" -> GLFW.GLFW_KEY_RIGHT_BRACKET;
            default -> {
                char c = name.toLowerCase(Locale.ROOT).charAt(0);
                if (name.length() == 1 && c >= 'a' && c <= 'z') yield GLFW.GLFW_KEY_A + (c - 'a');
                throw new IllegalArgumentException("Unknown key: " + name);
            }
        };
    }

    /** A chat command: the game's own /give, /xp and /kill, then client commands, then the server's. */
    private void command(String input) {
        String[] words = input.split("\\s+");
        switch (words[0]) {
            // In the game /give needs a target before the item (/give <targets> <item> [count]);
            // here the item comes first and goes to this one player, so "/give minecraft:stone 3"
            // gives three stone.
            case "give" -> {
                Item item = words.length > 1 ? ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1])) : null;
                if (item == null) {
                    System.out.println("[chat] Unknown item: " + (words.length > 1 ? words[1] : ""));
                    return;
                }
                int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                player.m_150109_().m_36054_(new ItemStack(item, count));
                System.out.println("[chat] Gave " + count + " " + words[1] + " to " + player.m_7755_().getString());
            }
            case "xp" -> {
                // In the game /xp needs add, set or query and a target; here "/xp 5" passes the
                // bare 5 straight to this player.
                player.m_6749_(Integer.parseInt(words[1]));
                System.out.println("[chat] Gave " + words[1] + " experience levels to " + player.m_7755_().getString());
            }
            case "kill" -> {
                // The game leaves a dead player on the death screen until they choose to respawn;
                // here one tick passes, then the respawn and its event follow at once.
                player.die(new DamageSource("kill"));
                System.out.println("[chat] " + player.m_7755_().getString() + " died");
                tick(1);
                server.respawn(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
            }
            default -> {
                CommandSourceStack source = player.m_20203_();
                boolean client = clientCommands.getRoot().getChild(words[0]) != null;
                try {
                    (client ? clientCommands : serverCommands).execute(input, source);
                } catch (CommandSyntaxException e) {
                    System.out.println("[chat] [error] " + e.getMessage());
                }
            }
        }
    }

    /** Takes the player to another dimension as a portal does; the client gets a level for it. */
    private void travel(ResourceLocation dimension) {
        ServerLevel destination = server.level(dimension);
        if (destination == null) {
            System.out.println("No such dimension: " + dimension);
            return;
        }
        ResourceKey<Level> from = player.f_19853_.m_46472_();
        server.changeDimension(player, destination);
        localPlayer.f_19853_ = new ClientLevel(destination.m_46472_());
        minecraft.setLevel(localPlayer.f_19853_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, destination.m_46472_()));
    }

    /** Prints what the player sees: the screen and its widgets, the text drawn, and the player's state. */
    private void look() {
        Screen screen = minecraft.f_91080_;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget w && w.f_93624_) {
                    System.out.printf("  widget %s \"%s\" at %d,%d size %dx%d%s%n", w.getClass().getName().replaceAll(".*\\.", ""),
                            w.m_6035_().getString(), w.f_93620_, w.f_93621_, w.f_93618_, w.f_93619_,
                            w.f_93623_ ? "" : " (inactive)");
                }
            }
        }
        System.out.println("text:");
        minecraft.lastFrameText().forEach(t -> System.out.println("  " + t));
        System.out.println("dimension: " + player.f_19853_.m_46472_().m_135782_());
        System.out.println("xp level: " + player.f_36078_);
        System.out.print("effects:");
        for (MobEffectInstance effect : player.activeEffects()) System.out.print(" " + effect);
        System.out.println();
        System.out.print("inventory:");
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_()) {
                System.out.print(" " + stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            }
        }
        System.out.println();
        System.out.println("entities near:");
        for (Entity entity : player.f_19853_.entitiesView()) {
            if (entity != player && entity.m_20280_(player) < 16 * 16) {
                System.out.printf("  %s at %.1f %.1f %.1f%n", entity.getClass().getSimpleName(),
                        entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            }
        }
    }
}
