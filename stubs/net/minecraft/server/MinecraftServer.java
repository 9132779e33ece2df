// Stand-in for Minecraft's MinecraftServer: only the members familiarsmod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The integrated server: a level per dimension (the overworld, the others made on first use), the logged-in
 * players, a task queue, and the world folder. The launcher drives it with start(), addPlayer/removePlayer,
 * respawn, changeDimension, tickServer() and stop().
 */
public class MinecraftServer {
    private static final String LEVEL_FILE = "level.dat";
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    private static final List<ResourceLocation> DIMENSIONS =
            List.of(OVERWORLD, new ResourceLocation("minecraft", "the_nether"), new ResourceLocation("minecraft", "the_end"));

    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    /** Work handed in from any thread, run on the next tick. */
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final List<TickTask> scheduled = new ArrayList<>();
    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private ServerLevel overworld;
    private int tickCount;

    /** A server on the world folder (created if missing when it starts). */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
    }

    /**
     * Registers the game's own items (so they can be found by name), creates the world folder and the overworld,
     * reads the saved game time, and becomes the current server.
     */
    public void start() throws IOException {
        Items.bootstrap();
        Files.createDirectories(worldDir);
        overworld = level(OVERWORLD);
        Path levelFile = worldDir.resolve(LEVEL_FILE);
        if (Files.exists(levelFile)) {
            try (InputStream in = Files.newInputStream(levelFile)) {
                overworld.setGameTime(NbtIo.m_128939_(in).m_128454_("Time"));
            }
        }
        ServerLifecycleHooks.setCurrentServer(this);
    }

    /** Saves the game time and stops being the current server. */
    public void stop() throws IOException {
        // Only the game time is written to level.dat here; the real server saves the levels, the
        // players and much more.
        CompoundTag level = new CompoundTag();
        level.m_128356_("Time", overworld.m_46467_());
        try (OutputStream out = Files.newOutputStream(worldDir.resolve(LEVEL_FILE))) {
            NbtIo.m_128947_(level, out);
        }
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /**
     * Logs a player in: made at the spawn point on the ground with the XP levels and items saved at its last logout,
     * added to the overworld and the player list.
     */
    public ServerPlayer addPlayer(String name, UUID id) throws IOException {
        ServerPlayer player = new ServerPlayer(overworld, id, name);
        player.m_6034_(0.5, Level.GROUND_TOP + 1, 0.5);
        Path file = playerFile(id);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                // Only the XP level and the inventory are read back here; the real server loads
                // the player's whole saved data.
                CompoundTag saved = NbtIo.m_128939_(in);
                player.f_36078_ = saved.m_128451_("XpLevel");
                for (Tag item : saved.m_128437_("Inventory", 10)) {
                    player.m_150109_().m_36054_(ItemStack.of((CompoundTag) item));
                }
            }
        }
        overworld.m_7967_(player);
        playerList.add(player);
        return player;
    }

    /** Logs a player out: its XP levels and items saved, off the player list and out of the level. */
    public void removePlayer(ServerPlayer player) throws IOException {
        CompoundTag saved = new CompoundTag();
        saved.m_128405_("XpLevel", player.f_36078_);
        ListTag items = new ListTag();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_()) {
                items.add(stack.save(new CompoundTag()));
            }
        }
        saved.m_128365_("Inventory", items);
        Files.createDirectories(playerFile(player.m_142081_()).getParent());
        try (OutputStream out = Files.newOutputStream(playerFile(player.m_142081_()))) {
            NbtIo.m_128947_(saved, out);
        }
        playerList.remove(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    private Path playerFile(UUID id) {
        return worldDir.resolve("playerdata").resolve(id + ".dat");
    }

    /** The level of a dimension, made on first use with the overworld's game time; null for a name that is no dimension. */
    public ServerLevel level(ResourceLocation dimension) {
        if (!DIMENSIONS.contains(dimension)) {
            return null;
        }
        return levels.computeIfAbsent(dimension, name -> {
            ServerLevel level = new ServerLevel(this, new ResourceKey<>(name));
            level.setGameTime(overworld == null ? 0 : overworld.m_46467_());
            return level;
        });
    }

    /** Moves a player through a portal: out of its level and into the other at the same position. */
    public void changeDimension(ServerPlayer player, ServerLevel destination) {
        // The position is kept as it is; the real server places the player at a portal in the
        // destination.
        player.f_19853_.removeEntity(player);
        destination.m_7967_(player);
    }

    /** Brings a dead player back at the spawn point with full health and no effects (inventory and XP are kept). */
    public void respawn(ServerPlayer player) {
        // The same object is revived here; the real server replaces a respawning player with a new
        // ServerPlayer.
        player.revive();
        player.m_6034_(0.5, Level.GROUND_TOP + 1, 0.5);
        player.m_20256_(new Vec3(0, 0, 0));
    }

    /**
     * One server tick: runs the due tasks, posts ServerTickEvent START, ticks every level's entities, ticks each
     * player between PlayerTickEvent START and END, posts ServerTickEvent END, and advances the game time.
     */
    public void tickServer() {
        tickCount++;
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : m_129785_()) {
            level.tickEntities();
        }
        for (ServerPlayer player : playerList.m_11314_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        for (ServerLevel level : m_129785_()) {
            level.setGameTime(level.m_46467_() + 1);
        }
    }

    private void runTasks() {
        List<Runnable> due = new ArrayList<>();
        for (int n = pending.size(); n > 0; n--) {
            due.add(pending.poll());
        }
        for (TickTask task : new ArrayList<>(scheduled)) {
            if (task.tick() <= tickCount) {
                scheduled.remove(task);
                due.add(task::run);
            }
        }
        for (Runnable task : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[server] a task failed:");
                e.printStackTrace();
            }
        }
    }

    /** execute: runs the work at the start of the next tick */
    public void execute(Runnable work) {
        pending.add(work);
    }

    /** tell: runs the task once the tick count has reached the task's tick (a tick already past: at the next tick) */
    public void m_6937_(TickTask task) {
        scheduled.add(task);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** isSingleplayer: the stand-in is the integrated server of a singleplayer game */
    public boolean m_129792_() {
        // Always true here; the real server answers false when it is a dedicated server.
        return true;
    }

    /** getWorldPath: the place in the world folder */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** getTickCount: the ticks run since the server started */
    public int m_129921_() {
        return tickCount;
    }
}
