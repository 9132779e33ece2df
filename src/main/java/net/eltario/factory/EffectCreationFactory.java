/*
 * Server-side helpers that spawn particles, play sounds, apply mob effects and swap inventory
 * items. Most visuals reduce to createParticleRing, createParticleLine or createParticleExplosion.
 * The timed variants schedule one TickTask per ring, round or sound on the level's server, keyed
 * to the current tick plus an offset. Scheduled lambdas capture their level, position and index
 * and run later in tick order. WaveEffectState lets a caller advance a wave step by step.
 * createWaveStepEffect and processEntitiesInWaveRadius both read its current radius, and its
 * processed flags ensure each entity is handed to the processor at most once.
 */
package net.eltario.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.general.ItemActivationPacket;

public class EffectCreationFactory {

    /**
     * density and speed do not affect the ring. The particle count grows with the radius but never
     * drops below 24: radius 5 gives 24, and radius 20 gives 40.
     */
    public static void createWaveStepEffect(ServerLevel level, WaveEffectState<?> state,
                                            ParticleOptions particleType, double heightOffset, float density, float speed) {
        float radius = state.getCurrentRadius();
        int particleCount = Math.max(24, (int)(radius * 2.0f));

        createParticleRing(level, state.origin, particleType, radius, particleCount, heightOffset);
    }

    /**
     * Compares the square root of the value from m_20275_ against the current radius. An entity at
     * 3.2 is skipped while the radius is 2, then processed and flagged once it reaches 4. Null
     * entities, or those failing m_6084_(), are not flagged, so they are checked again on later
     * steps.
     */
    public static <T extends Entity> void processEntitiesInWaveRadius(ServerLevel level,
                                                                      WaveEffectState<T> state,
                                                                      BiConsumer<T, Float> processor) {
        float radius = state.getCurrentRadius();

        for (int i = 0; i < state.entitiesInRange.size(); i++) {
            if (state.entityProcessed[i]) continue;

            T entity = state.entitiesInRange.get(i);
            if (entity != null && entity.m_6084_()) {
                double dist = Math.sqrt(entity.m_20275_(
                        state.origin.f_82479_, state.origin.f_82480_, state.origin.f_82481_));

                if (dist <= radius) {
                    processor.accept(entity, radius);
                    state.entityProcessed[i] = true;
                }
            }
        }
    }

    public static void createExpandingWaveEffect(ServerLevel serverLevel,
                                                 Vec3 origin,
                                                 ParticleOptions particleSquareType,
                                                 float maxRadius,
                                                 int steps,
                                                 double particleHeightOffset,
                                                 float particleSpread,
                                                 float particleCount) {
        // With maxRadius 10 and 5 steps, stepSize is 2. Rings of radius 0, 2, 4, 6 and 8 are drawn
        // at ticks +0, +2, +4, +6 and +8. Because index stays below steps, the ring at maxRadius
        // itself is never drawn.
        float stepSize = maxRadius / steps;

        for (int i = 0; i < steps; i++) {
            final int index = i;
            serverLevel.m_142572_().m_6937_(new TickTask(serverLevel.m_142572_().m_129921_() + i * 2, () -> {
                float currentRadius = stepSize * index;
                int ringParticleCount = Math.max(24, (int)(currentRadius * 2.0f));
                createParticleRing(
                        serverLevel,
                        origin,
                        particleSquareType,
                        currentRadius,
                        ringParticleCount,
                        particleHeightOffset
                );
            }));
        }
    }

    public static void createEntityRevealEffect(ServerLevel level, Entity entity, ParticleOptions particleType, int amount) {
        // The particle burst is centred above the entity's base y by half of the value from
        // m_20192_().
        Vec3 entityPos = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20192_() / 2.0f, entity.m_20189_());
        createParticleExplosion(level, entityPos, particleType, amount);
    }

    public static void applyGlowingEffect(LivingEntity entity, int duration, int amplifier) {
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, amplifier, false, false));
    }

    /**
     * Java picks this overload over the LivingEntity one whenever the argument is statically a
     * Player. It then adds nothing when the level flag f_46443_ is set.
     */
    public static void applyPotionEffect(Player player, MobEffect effect, int duration,
                                         int amplifier, boolean ambient, boolean visible) {
        if (player.f_19853_.f_46443_) return;

        player.m_7292_(new MobEffectInstance(effect, duration, amplifier, ambient, visible));
    }

    public static void applyPotionEffect(LivingEntity entity, MobEffect effect, int duration,
                                         int amplifier, boolean ambient, boolean visible) {
        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, ambient, visible));
    }

    public static boolean exchangeItems(Player player, ItemStack itemToConsume,
                                        ItemStack itemToGive, int consumeAmount) {
        // The && short-circuits, so nothing is removed unless playerHasItem passes first. The
        // removal count from m_36022_ must equal consumeAmount exactly for the give to happen.
        if (MethodCreationFactory.playerHasItem(player, itemToConsume.m_41720_(), consumeAmount)
                && player.m_150109_().m_36022_(
                stack -> stack.m_41720_() == itemToConsume.m_41720_(), consumeAmount, player.m_150109_()) == consumeAmount) {

            ItemStack newItem = itemToGive.m_41777_();
            // The given stack's count is forced to consumeAmount, whatever count itemToGive
            // carried: consuming 4 gives 4.
            newItem.m_41764_(consumeAmount);

            MethodCreationFactory.giveItemToPlayer(player, newItem);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the player is a ServerPlayer and sendTo did not throw. Client-side
     * calls and any other Player type return false.
     */
    public static boolean sendItemActivationEffect(Player player, ItemStack item) {
        if (MethodCreationFactory.isClientSide(player)) {
            return false;
        }

        if (player instanceof ServerPlayer) {
            try {
                ServerPlayer serverPlayer = (ServerPlayer) player;
                ModNetworking.INSTANCE.sendTo(
                        new ItemActivationPacket(item),
                        serverPlayer.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                );
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static Vec3 getPlayerHandPosition(Player player, double forwardOffset, double upOffset) {
        // Starts from the vector from m_146892_, adds m_20154_ scaled by forwardOffset, then
        // raises y by upOffset.
        return player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(forwardOffset))
                .m_82520_(0, upOffset, 0);
    }

    public static void createDelayedParticleEffect(ServerLevel level, Vec3 pos,
                                                   ParticleOptions type, int count, int delayTicks) {
        level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + delayTicks, () -> {
            createParticleExplosion(level, pos, type, count);
        }));
    }

    public static void createSequentialParticleRain(ServerLevel level, BlockPos center,
                                                    ParticleOptions type, int radius, int height,
                                                    int particlesPerRound, int totalRounds, int delayBetweenRounds) {
        // Round i fires at i * delayBetweenRounds. With 3 rounds and a delay of 5, rain falls at
        // ticks +0, +5 and +10.
        for (int i = 0; i < totalRounds; i++) {
            final int delay = i * delayBetweenRounds;
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + delay, () -> {
                createParticleRain(level, center, type, radius, height, particlesPerRound);
            }));
        }
    }

    public static void createGrowingRingSequence(ServerLevel level, Vec3 center,
                                                 ParticleOptions type, float startRadius,
                                                 int rings, float radiusIncrement, int particlesPerRing,
                                                 double baseHeight, double heightStep, int delayBetweenRings) {
        for (int i = 0; i < rings; i++) {
            final int ringIndex = i;
            // Each ring widens by radiusIncrement and sits heightStep lower than the previous one.
            // With startRadius 1, an increment of 0.5, baseHeight 2 and heightStep 0.3, ring 2 has
            // radius 2 at height 1.4.
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + i * delayBetweenRings, () -> {
                float radius = startRadius + (ringIndex * radiusIncrement);
                double height = baseHeight - (ringIndex * heightStep);
                createParticleRing(level, center, type, radius, particlesPerRing, height);
            }));
        }
    }

    /**
     * The four arrays are parallel and indexed by position in sounds. delayTicks is read while
     * scheduling, but volumes and pitches are read only when each task runs, so a short array
     * fails at that later point.
     */
    public static void createSoundSequence(Player player, SoundEvent[] sounds,
                                           float[] volumes, float[] pitches, int[] delayTicks) {
        if (player.f_19853_.f_46443_) return;

        for (int i = 0; i < sounds.length; i++) {
            final int index = i;
            player.f_19853_.m_142572_().m_6937_(new TickTask(player.f_19853_.m_142572_().m_129921_() + delayTicks[i], () -> {
                MethodCreationFactory.playSound(player, sounds[index], volumes[index], pitches[index]);
            }));
        }
    }

    public static void createExpandingWave(ServerLevel level, Vec3 center,
                                           ParticleOptions particle, float startRadius,
                                           float endRadius, int rings, float heightOffset) {
        // With a start of 0.5, an end of 5 and 10 rings, the step is 0.45. The last ring has
        // radius 4.55, so endRadius itself is not drawn. Its particle count is max(8, 18) = 18.
        float radiusStep = (endRadius - startRadius) / rings;

        for (int i = 0; i < rings; i++) {
            final int ringIndex = i;
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + i * 2, () -> {
                float currentRadius = startRadius + (radiusStep * ringIndex);
                int particleCount = Math.max(8, (int)(currentRadius * 4));

                createParticleRing(level, center, particle, currentRadius, particleCount, heightOffset);
            }));
        }
    }

    public static void spawnParticlesAtEntity(LivingEntity entity, ParticleOptions particleType, int count) {
        if (entity.f_19853_.f_46443_) return;

        if (entity.f_19853_ instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) entity.f_19853_;

            // The burst is placed at the entity's base y raised by the full value from m_20192_(),
            // with a small spread on every axis.
            serverLevel.m_8767_(particleType,
                    entity.m_20185_(),
                    entity.m_20186_() + entity.m_20192_(),
                    entity.m_20189_(),
                    count,
                    0.2, 0.2, 0.2,
                    0.01);
        }
    }

    public static void createParticleRing(ServerLevel level, Vec3 center,
                                          ParticleOptions particleType, float radius,
                                          int particles, double heightOffset) {
        for (int i = 0; i < particles; i++) {
            // Angles are spaced evenly, so 4 particles land at 0, 90, 180 and 270 degrees. A count
            // of 0 draws nothing.
            double angle = 2 * Math.PI * i / particles;
            double x = center.f_82479_ + radius * Math.cos(angle);
            double z = center.f_82481_ + radius * Math.sin(angle);

            level.m_8767_(particleType,
                    x, center.f_82480_ + heightOffset, z,
                    1, 0, 0, 0, 0);
        }
    }

    public static void createOrbitalParticles(ServerLevel level, Entity entity,
                                              ParticleOptions type, int count,
                                              float radius, float height, float speed) {
        // The phase comes from the level time value times speed. Repeated calls on successive
        // ticks therefore rotate the orbit instead of redrawing it in place.
        double time = entity.f_19853_.m_46467_() * speed;

        for (int i = 0; i < count; i++) {
            double angle = time + (2 * Math.PI * i / count);
            double x = entity.m_20185_() + radius * Math.cos(angle);
            double z = entity.m_20189_() + radius * Math.sin(angle);

            level.m_8767_(type, x, entity.m_20186_() + height, z, 1, 0, 0, 0, 0);
        }
    }

    public static void createParticleLine(ServerLevel level, Vec3 start, Vec3 end,
                                          ParticleOptions type, int segments) {
        Vec3 direction = end.m_82546_(start);
        Vec3 stepVec = direction.m_82490_(1.0 / segments);

        // The loop is inclusive, so both endpoints are drawn. Four segments give 5 points at
        // fractions 0, 0.25, 0.5, 0.75 and 1.
        for (int i = 0; i <= segments; i++) {
            Vec3 pos = start.m_82549_(stepVec.m_82490_(i));
            level.m_8767_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    public static void createHelixParticles(ServerLevel level, Vec3 start, Vec3 direction,
                                            ParticleOptions type, float height, float radius,
                                            int loops, int particlesPerLoop) {
        Vec3 dirNorm = direction.m_82541_();
        Vec3 perp = dirNorm.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        // Direction parallel to the Y axis gives a degenerate cross product
        if (perp.m_82553_() < 0.1) {
            perp = dirNorm.m_82537_(new Vec3(1, 0, 0)).m_82541_();
        }

        // perp2 is perpendicular to both the axis and perp, so the two vectors span the circle
        // around the axis.
        Vec3 perp2 = dirNorm.m_82537_(perp).m_82541_();
        int totalParticles = loops * particlesPerLoop;
        float heightPerParticle = height / totalParticles;

        for (int i = 0; i < totalParticles; i++) {
            // progress counts whole turns, so every particlesPerLoop particles complete one turn.
            // With 2 loops, 10 per loop and a height of 4, there are 20 particles spaced 0.2
            // apart, and the first turn ends at 2.0 along the axis.
            float progress = (float)i / particlesPerLoop;
            float angle = progress * 2.0f * (float)Math.PI;

            Vec3 offset = perp.m_82490_(radius * Math.cos(angle))
                    .m_82549_(perp2.m_82490_(radius * Math.sin(angle)));

            Vec3 pos = start.m_82549_(dirNorm.m_82490_(i * heightPerParticle)).m_82549_(offset);

            level.m_8767_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    public static void createParticleSphere(ServerLevel level, Vec3 center,
                                            ParticleOptions type, float radius, int particles) {
        for (int i = 0; i < particles; i++) {
            double theta = 2 * Math.PI * level.f_46441_.nextFloat();
            // Taking acos(2u - 1) for the polar angle spreads points evenly over the sphere's
            // surface rather than bunching them at the poles. Here the pole lies along the z axis.
            double phi = Math.acos(2 * level.f_46441_.nextFloat() - 1);

            double x = center.f_82479_ + radius * Math.sin(phi) * Math.cos(theta);
            double y = center.f_82480_ + radius * Math.sin(phi) * Math.sin(theta);
            double z = center.f_82481_ + radius * Math.cos(phi);

            level.m_8767_(type, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    public static void createFallingParticles(ServerLevel level, BlockPos origin,
                                              ParticleOptions type, int count,
                                              float spread, float height) {
        for (int i = 0; i < count; i++) {
            // Each offset lies in [-spread, spread) around the block's centre, because 0.5 is
            // added to both x and z.
            double offsetX = (level.f_46441_.nextDouble() * 2 - 1) * spread;
            double offsetZ = (level.f_46441_.nextDouble() * 2 - 1) * spread;

            double x = origin.m_123341_() + 0.5 + offsetX;
            double y = origin.m_123342_() + height;
            double z = origin.m_123343_() + 0.5 + offsetZ;

            double velocity = -0.05;
            level.m_8767_(type, x, y, z, 1, 0, velocity, 0, 0.01);
        }
    }

    public static void createFollowingParticles(ServerLevel level, Entity entity,
                                                ParticleOptions type, int particlesPerUpdate,
                                                int duration, int updateInterval) {
        // Holder so the scheduled tasks can update the last seen position
        Vec3[] lastPos = {entity.m_20182_()};

        // duration / updateInterval tasks are scheduled, one every updateInterval ticks. A
        // duration of 40 and an interval of 5 give 8 tasks at +0 through +35. A duration below the
        // interval schedules none.
        for (int i = 0; i < duration / updateInterval; i++) {
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + i * updateInterval, () -> {
                Vec3 currentPos = entity.m_20182_();
                Vec3 movement = currentPos.m_82546_(lastPos[0]);

                // A line is drawn only when the value from m_82556_() exceeds 0.01, so a still
                // entity draws nothing. lastPos is updated either way.
                if (movement.m_82556_() > 0.01) {
                    createParticleLine(level, lastPos[0], currentPos, type, particlesPerUpdate);
                }

                lastPos[0] = currentPos;
            }));
        }
    }

    public static void playGrowthEffects(ServerLevel level, BlockPos pos,
                                         ParticleOptions particleSquareType, SoundEvent soundType,
                                         int particleCount, float particleSpread,
                                         float particleSpeed, float soundVolume, float soundPitch) {
        level.m_8767_(particleSquareType,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                particleCount, particleSpread, particleSpread, particleSpread, particleSpeed);

        level.m_5594_(null, pos, soundType, SoundSource.AMBIENT, soundVolume, soundPitch);
    }

    public static void createParticleExplosion(ServerLevel level, Vec3 pos,
                                               ParticleOptions type, int count) {
        level.m_8767_(type, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, 1.0, 1.0, 1.0, 0.5);
    }

    public static void createParticleRain(ServerLevel level, BlockPos center,
                                          ParticleOptions type, int radius,
                                          int height, int count) {
        Random random = level.m_5822_();

        for (int i = 0; i < count; i++) {
            // x and z are spread around the block's corner coordinates, with no 0.5 centring,
            // unlike createFallingParticles.
            double x = center.m_123341_() + (random.nextDouble() * 2 - 1) * radius;
            double z = center.m_123343_() + (random.nextDouble() * 2 - 1) * radius;
            double y = center.m_123342_() + height;

            level.m_8767_(type, x, y, z, 1, 0, 0, 0, 0.1);
        }
    }

    public static void createBlockBreakParticles(ServerLevel level, BlockPos pos, int count) {
        BlockState blockState = level.m_8055_(pos);

        // Positions where m_60795_() reports true get no particles. The particle uses the block's
        // own state.
        if (!blockState.m_60795_()) {
            level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, blockState),
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5,
                    count,
                    0.4, 0.4, 0.4,
                    0.2
            );
        }
    }

    public static void createBlockCrackArea(ServerLevel level, BlockPos center,
                                            int radius, int depth, int particlesPerBlock) {
        int radiusSquared = radius * radius;

        // The shape is a vertical cylinder. The disc test x² + z² ≤ r² keeps 13 columns for radius
        // 2, across layers from y = -1 to depth inclusive.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= depth; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x*x + z*z <= radiusSquared) {
                        BlockPos pos = center.m_142082_(x, y, z);
                        BlockState blockState = level.m_8055_(pos);

                        if (!blockState.m_60795_()) {
                            createBlockBreakParticles(level, pos, particlesPerBlock);
                        }
                    }
                }
            }
        }
    }

    public static List<BlockPos> collectBlockPositionsInCylinder(Level level, BlockPos center,
                                                                 int radius, int height) {
        List<BlockPos> positions = new ArrayList<>();
        int radiusSquared = radius * radius;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= height; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x*x + z*z <= radiusSquared) {
                        BlockPos pos = center.m_142082_(x, y, z);
                        if (!level.m_8055_(pos).m_60795_()) {
                            // The list holds the result of m_7949_() for each matching position,
                            // in x, y, z loop order. Radius 0 yields only the centre column.
                            positions.add(pos.m_7949_());
                        }
                    }
                }
            }
        }

        return positions;
    }

    public static void createGroundSlamEffect(Player player, int radius, int height, int dustCloudCount) {
        // Returns early unless the player's level is a ServerLevel and the f_46443_ flag is clear.
        if (player.f_19853_.f_46443_ || !(player.f_19853_ instanceof ServerLevel)) return;

        ServerLevel serverLevel = (ServerLevel) player.f_19853_;
        BlockPos groundPos = player.m_142538_();

        createBlockCrackArea(serverLevel, groundPos, radius, height, 3);

        serverLevel.m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                dustCloudCount,
                radius * 0.5, 0.1, radius * 0.5,
                0.05
        );

        serverLevel.m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                1.0F, 1.0F
        );

        // The final wave draws 10 rings from radius 0.5 toward radius, two ticks apart, just above
        // the player's feet.
        createExpandingWave(serverLevel, player.m_20182_().m_82520_(0, 0.1, 0),
                ParticleTypes.f_123796_, 0.5f, radius, 10, 0.1f);
    }

    public static void createCraterEffect(ServerLevel level, BlockPos impactPos, int radius, int particleDensity) {
        // A height of 2 covers layers y = -1 through 2 around the impact point.
        List<BlockPos> blocksToCrack = collectBlockPositionsInCylinder(level, impactPos, radius, 2);

        for (BlockPos pos : blocksToCrack) {
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                level.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        particleDensity, 0.4, 0.4, 0.4, 0.2
                );
            }
        }

        level.m_8767_(
                ParticleTypes.f_123813_,
                impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 0.5, impactPos.m_123343_() + 0.5,
                1, 0, 0, 0, 0
        );

        level.m_8767_(
                ParticleTypes.f_123755_,
                impactPos.m_123341_() + 0.5, impactPos.m_123342_() + 1.0, impactPos.m_123343_() + 0.5,
                radius * 5, radius * 0.5, 0.5, radius * 0.5, 0.05
        );
    }

    /**
     * Mutable progress record for a wave driven step by step. entityProcessed is sized to the
     * entity list at construction, so that list must keep its size afterwards. The caller advances
     * currentStep; with a maxRadius of 10 and 5 steps, the radius goes 0, 2, ..., 10.
     */
    public static class WaveEffectState<T extends Entity> {
        public int currentStep = 0;
        public final Vec3 origin;
        public final List<T> entitiesInRange;
        public final boolean[] entityProcessed;
        public final int totalSteps;
        public final float maxRadius;
        public final float stepSize;

        public WaveEffectState(Vec3 origin, List<T> entities, int totalSteps, float maxRadius) {
            this.origin = origin;
            this.entitiesInRange = entities;
            this.entityProcessed = new boolean[entities.size()];
            this.totalSteps = totalSteps;
            this.maxRadius = maxRadius;
            this.stepSize = maxRadius / totalSteps;
        }

        public float getCurrentRadius() {
            return stepSize * currentStep;
        }

        public boolean isComplete() {
            // Unlike createExpandingWaveEffect, a caller can reach currentStep == totalSteps and
            // so the full maxRadius before this returns true.
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }
}
