// Stand-in for Minecraft's Level: only the members familiarsmod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: its entities, its blocks and its time. The ground is flat: stone up to y = 63, air above, with the
 * blocks set since on top. Days last 24000 ticks of game time; there is no weather.
 */
public abstract class Level {
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    public static final int GROUND_TOP = 63;

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final Random f_46441_ = new Random();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final DimensionType dimensionType = new DimensionType(false);
    private final ResourceKey<Level> dimension;
    private long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getServer (null for a level without one) */
    public abstract MinecraftServer m_142572_();

    /** getRandom */
    public Random m_5822_() {
        return f_46441_;
    }

    /** getGameTime: ticks since the world began */
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** dimension: the one this level is; every level is all plains. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Every position is plains here; Minecraft reads the biome stored at the position.
     */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return new Holder<>(new ResourceKey<>(new ResourceLocation("minecraft", "plains")));
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    // ---- time of day ----

    /** How dark the sky is from the time of day: 0 at noon, 1 at midnight. */
    public float m_7445_() {
        double dayTime = gameTime % 24000;
        return (float) ((1.0 - Math.cos(2.0 * Math.PI * (dayTime - 6000.0) / 24000.0)) / 2.0);
    }

    /** isDay: the first half of each 24000-tick day */
    public boolean m_46461_() {
        return m_7445_() < 0.5F;
    }

    /** isRaining: the stand-in has no weather */
    public boolean m_46471_() {
        return false;
    }

    // ---- blocks ----

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) {
            return changed;
        }
        return pos.m_123342_() <= GROUND_TOP && pos.m_123342_() >= MIN_BUILD_HEIGHT ? Blocks.STONE.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /** setBlock: false outside the build height or when nothing changes */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so there are no neighbour updates and no client sync;
        // Minecraft's flags 1 and 2 ask for those.
        if (pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT || m_8055_(pos) == state) {
            return false;
        }
        changedBlocks.put(pos.m_7949_(), state);
        return true;
    }

    /** destroyBlock: replaces the block with air, dropping its item if asked */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        if (drop && state.m_60734_().m_5456_() != Items.f_41852_) {
            m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    new ItemStack(state.m_60734_().m_5456_())));
        }
        return true;
    }

    /** canSeeSky: nothing but air above the position */
    public boolean m_45527_(BlockPos pos) {
        if (pos.m_123342_() < GROUND_TOP) {
            return false;
        }
        for (Map.Entry<BlockPos, BlockState> entry : changedBlocks.entrySet()) {
            BlockPos p = entry.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()
                    && !entry.getValue().m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /** getBrightness: sky light 15 under open sky (else 0); block light from light blocks and fire, 1 less per block away */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // A covered spot gets 0 sky light here; in Minecraft it can get some from open neighbours.
        if (layer == LightLayer.SKY) {
            return m_45527_(pos) ? 15 : 0;
        }
        int light = 0;
        // Light here passes through every block, while opaque blocks stop it in Minecraft. For
        // example, fire 3 blocks away gives 12.
        for (Map.Entry<BlockPos, BlockState> entry : changedBlocks.entrySet()) {
            BlockState state = entry.getValue();
            int emitted = state.m_60713_(Blocks.f_152480_) ? state.m_61143_(LightBlock.f_153657_)
                    : state.m_60713_(Blocks.f_50083_) ? 15 : 0;
            BlockPos p = entry.getKey();
            int distance = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_())
                    + Math.abs(p.m_123343_() - pos.m_123343_());
            light = Math.max(light, emitted - distance);
        }
        return light;
    }

    /** getBestNeighborSignal: the stand-in has no redstone power sources, so there is no signal */
    public int m_46755_(BlockPos pos) {
        return 0;
    }

    /** clip: follows the ray from start to end and stops at the first block it cannot pass */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 delta = to.m_82546_(from);
        // The ray is sampled every 0.05 blocks, so a 1-block ray takes 20 steps and 21 points. It
        // can cross a block corner without a hit, unlike Minecraft's block-by-block walk.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.05));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = new BlockPos(point.f_82479_, point.f_82480_, point.f_82481_);
            BlockState state = m_8055_(pos);
            boolean liquid = state.m_60767_().m_76332_();
            if (state.m_60734_().solid() || (liquid && context.fluid() == ClipContext.Fluid.ANY)) {
                return new BlockHitResult(point, pos, false);
            }
        }
        return new BlockHitResult(to, new BlockPos(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    // ---- entities ----

    /** addFreshEntity: adds the entity to this level; false if it is removed or an entity with its UUID is already here */
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || entities.stream().anyMatch(other -> other.m_142081_().equals(entity.m_142081_()))) {
            return false;
        }
        entity.f_19853_ = this;
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Takes the entity out of this level (its removal or a player leaving). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities in this level now (a copy, safe to change the level while walking it). */
    public List<Entity> entitiesView() {
        return new ArrayList<>(entities);
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    /** getEntitiesOfClass with a filter: the entities of the class whose box overlaps the given box */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_142469_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** getPlayerByUUID, or null */
    public Player m_46003_(UUID id) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && player.m_142081_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // ---- sounds (not played by the stand-in) ----

    /** playSound at a point */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playSound at a block */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
