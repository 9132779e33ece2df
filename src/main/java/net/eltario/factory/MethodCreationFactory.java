/*
 * Static helpers for gameplay code that runs on player tick and interaction events: they gate work
 * to every Nth tick, query the player's surroundings, scan and rewrite blocks, find, spawn, move
 * and change entities, and edit item stacks through their NBT data. The class keeps no mutable
 * state; each method works only on the level, entity or stack it is given. Several helpers defer
 * work by scheduling a TickTask on the level's server at the current tick count plus a delay, to
 * undo a temporary block, light block, entity or attribute modifier later. raycastFromPlayer feeds
 * getTargetedBlock and getRaycastPositionWithFallback, and findNearbyEntities feeds the sorted,
 * counting and cone-filtered searches. storeOriginalEnchantments must run before
 * restoreOriginalEnchantments with the same storage tag, or the restore does nothing.
 */
package net.eltario.factory;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static methods and one constant, so every caller shares the same behaviour and no
 * instance is ever needed.
 */
public class MethodCreationFactory {
    // Tick constants
    public static final int DEFAULT_TICK_INTERVAL = 20; // 1 second at 20 TPS
    
    // Core player check methods
    public static boolean isClientSide(Player player) {
        // Reads the same f_46443_ flag that playSound, replaceBlock, lightFire and cloneEntity
        // test directly on the level; getServerLevel relies on this check before it casts.
        return player.f_19853_.f_46443_;
    }
    
// Tick checking methods
public static boolean processTickEveryInterval(TickEvent.PlayerTickEvent event, int tickInterval) {
    // Both tests are needed: the phase filter keeps the handler from running twice in one tick,
    // and the modulo on f_19797_ picks every tickInterval-th tick (interval 20 passes 0, 20, 40).
    // An interval of 0 throws ArithmeticException from the integer modulo.
    return event.phase == TickEvent.Phase.START && event.player.f_19797_ % tickInterval == 0;
}

/**
 * Same test as processTickEveryInterval but for the END phase, so a handler uses one or the other,
 * not both, for a single action per matching tick.
 */
public static boolean processTickEveryIntervalPhaseEnd(TickEvent.PlayerTickEvent event, int tickInterval) {
    return event.phase == TickEvent.Phase.END && event.player.f_19797_ % tickInterval == 0;
}
    
    /**
     * Has no phase filter, so code that calls it from both phases of a matching tick gets true
     * twice for that tick.
     */
    public static boolean shouldProcessTick(Player player, int tickInterval) {
        return player.f_19797_ % tickInterval == 0;
    }
    
    // Server side utility
    public static ServerLevel getServerLevel(Player player) {
        // Returns null on the client side, so callers must null-check before using the result; the
        // cast below runs only when the client flag is false.
        if (isClientSide(player)) return null;
        return (ServerLevel) player.f_19853_;
    }
    
    // Held item methods
    public static ItemStack getHeldItem(Player player, PlayerInteractEvent event) {
        // Uses the hand recorded on the event, so the stack belongs to whichever hand triggered
        // the interaction, not always the main hand.
        return player.m_21120_(event.getHand());
    }
    
    // Player state checks
    public static boolean isPlayerInBiome(Player player, String biomeType) {
        // Looks up the biome holder at the player's block position and maps its optional key to a
        // ResourceLocation, falling back to null when the holder has no key.
        ResourceLocation biomeName = player.f_19853_.m_204166_(player.m_142538_())
                .m_203543_()
                .map(key -> key.m_135782_())
                .orElse(null);
                
        // A substring test, not an exact match: biomeType "forest" also accepts a value such as
        // "birch_forest". A null name gives false instead of throwing.
        return biomeName != null && biomeName.m_135815_().contains(biomeType);
    }
    
    public static boolean isPlayerUnderwater(Player player) {
        return player.m_5842_();
    }
    
    public static boolean isPlayerInDimension(Player player, ResourceLocation dimensionKey) {
        // Exact equality on the ResourceLocation, unlike the substring test in isPlayerInBiome.
        return player.f_19853_.m_46472_().m_135782_().equals(dimensionKey);
    }
    
    public static boolean hasEffect(Player player, MobEffect effect) {
        return player.m_21023_(effect);
    }
    
    public static boolean isPlayerInCreative(Player player) {
        // Reads the f_35937_ flag of the abilities object; consumeItemIfNotCreative and damageItem
        // read the same flag directly.
        return player.m_150110_().f_35937_;
    }
    
    public static boolean canPlayerSeeSky(Player player) {
        return player.f_19853_.m_45527_(player.m_142538_());
    }
    
    public static boolean isDaytime(Player player) {
        return player.f_19853_.m_46461_();
    }
    
    public static boolean isPlayerBelowHeight(Player player, int height) {
        // Strict comparison: a player whose Y is exactly height does not count as below it.
        return player.m_20186_() < height;
    }
    
    /**
     * Adds up matching stacks across every slot and returns as soon as the running total reaches
     * count, so stacks of 40 and 30 satisfy a count of 64 at the second stack. With no matching
     * stack it returns false even for count 0.
     */
    public static boolean playerHasItem(Player player, Item item, int count) {
        int found = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == item) {
                found += stack.m_41613_();
                if (found >= count) return true;
            }
        }
        return false;
    }
    
    public static boolean isPlayerSneaking(Player player) {
        return player.m_6144_();
    }
    
    // Block targeting and raycasting
    public static BlockPos getTargetedBlock(Player player, int range, boolean fluids) {
        // The int range widens to the double distance of raycastFromPlayer; anything but a BLOCK
        // hit, including a miss, gives null.
        BlockHitResult hitResult = raycastFromPlayer(player, range, fluids);
        return hitResult.m_6662_() == HitResult.Type.BLOCK ? hitResult.m_82425_() : null;
    }
    
    public static boolean isLightLevelAtPlayer(Player player, int targetLevel, boolean above) {
        // Only the BLOCK light layer is read, so sunlight never counts. Both branches are
        // inclusive, so a light level equal to targetLevel passes whether above is true or false.
        int lightLevel = player.f_19853_.m_45517_(LightLayer.BLOCK, player.m_142538_());
        return above ? lightLevel >= targetLevel : lightLevel <= targetLevel;
    }
    
    public static float getPlayerHealthPercent(Player player) {
        // Plain float ratio of the two health values; 10 of 20 gives 0.5.
        return player.m_21223_() / player.m_21233_();
    }
    
    public static boolean isPlayerNearBlock(Player player, Block blockType, int radius) {
        BlockPos playerPos = player.m_142538_();
        
        // Tests a cube of (2*radius+1)^3 positions, so radius 3 means up to 343 block reads.
        // anyMatch stops at the first hit, but a miss always reads the whole cube.
        return BlockPos.m_121990_(
            playerPos.m_142082_(-radius, -radius, -radius),
            playerPos.m_142082_(radius, radius, radius)
        ).anyMatch(pos -> player.f_19853_.m_8055_(pos).m_60713_(blockType));
    }
    
    public static boolean isDarkEnough(Player player, int threshold) {
        BlockPos pos = player.m_142538_();
        Level level = player.f_19853_;
        
        // When this is false, the else branch uses block light alone and ignores sky light and
        // weather.
        boolean hasSky = !level.m_6042_().m_63946_();
        
        int blockLight = level.m_45517_(LightLayer.BLOCK, pos);
        
        if (hasSky) {
            int skyLight = level.m_45517_(LightLayer.SKY, pos);
            
            // The float from m_7445_ scales sky light down by up to 95 percent when it reaches
            // 1.0.
            float timeOfDayFactor = level.m_7445_();
            boolean isRaining = level.m_46471_();
            
            // Worked case: sky light 15 and factor 0.5 give 15 * (1 - 0.475) = 7.875, rounded to
            // 8; factor 1.0 gives 0.75, rounded to 1.
            skyLight = Math.round(skyLight * (1.0F - (timeOfDayFactor * 0.95F)));
            
            if (isRaining) {
                // Rain removes a further 30 percent after the time scaling, so 8 becomes 5.6 and
                // rounds to 6.
                skyLight = Math.round(skyLight * 0.7F);
            }
            
            // The brighter of the two sources decides, so block light 3 against adjusted sky light
            // 6 gives 6, and threshold 7 then reports dark enough.
            int effectiveBrightness = Math.max(blockLight, skyLight);
            return effectiveBrightness <= threshold;
        } else {
            return blockLight <= threshold;
        }
    }
    
    // Entity detection and handling
    public static <T extends Entity> List<T> findNearbyEntities(Player player, Class<T> entityClass, double radius) {
        // The box is the player's block grown by radius on every side, a cube 1 + 2*radius wide
        // centred on the block, not on the exact player position. Entities in its corners lie
        // farther than radius away yet are still returned.
        AABB checkArea = new AABB(player.m_142538_()).m_82400_(radius);
        return player.f_19853_.m_45976_(entityClass, checkArea);
    }

    /**
     * Only entities passing condition are compared, using the value from m_20280_. Strict
     * less-than keeps the first of equally distant entities, and an empty list or no match returns
     * null.
     */
    public static <T extends Entity> T findClosestEntity(Player player, List<T> entities, Predicate<T> condition) {
        T closest = null;
        double closestDistance = Double.MAX_VALUE;
        
        for (T entity : entities) {
            if (condition.test(entity)) {
                double distance = player.m_20280_(entity);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = entity;
                }
            }
        }
        
        return closest;
    }
    
    public static <T extends Entity> List<T> findNearbyEntitiesSorted(Player player, Class<T> entityClass, double radius, Predicate<T> filter) {
        List<T> entities = findNearbyEntities(player, entityClass, radius);
        // Filters the list from findNearbyEntities in place, then sorts what remains by ascending
        // m_20280_ to the player, so index 0 is the closest match.
        entities.removeIf(entity -> !filter.test(entity));
        entities.sort(Comparator.comparingDouble(entity -> entity.m_20280_(player)));
        return entities;
    }
    
    public static <T extends Entity> List<T> findEntitiesAroundPos(Level level, BlockPos pos, Class<T> entityClass, double radius) {
        // Same cube shape as findNearbyEntities, but centred on a given block in a given level
        // instead of on a player.
        AABB checkArea = new AABB(pos).m_82400_(radius);
        return level.m_45976_(entityClass, checkArea);
    }
    
    public static boolean isEntityTypeWithinRadius(Player player, EntityType<?> entityType, double radius) {
        AABB checkArea = new AABB(player.m_142538_()).m_82400_(radius);
        // Compares entity types by identity, so only entities of exactly entityType count. The
        // query builds the whole list before the emptiness check.
        return !player.f_19853_.m_6443_(Entity.class, checkArea, entity -> entity.m_6095_() == entityType).isEmpty();
    }
    
    public static List<Player> findPlayersWithinRadius(Player centerPlayer, double radius) {
        AABB checkArea = new AABB(centerPlayer.m_142538_()).m_82400_(radius);
        
        // Excludes the centre player by reference, so the result holds only other players inside
        // the cube.
        return centerPlayer.f_19853_.m_6443_(Player.class, checkArea, 
            player -> player != centerPlayer
        );
    }
    
    /**
     * Walks the same (2*radius+1)^3 cube as isPlayerNearBlock but must visit every position,
     * because a nearer match may come later. The first of equally distant matches is kept, and
     * null means no match.
     */
    public static BlockPos findClosestBlockOfType(Player player, Block blockType, int radius) {
        BlockPos playerPos = player.m_142538_();
        BlockPos closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (BlockPos pos : BlockPos.m_121940_(
                playerPos.m_142082_(-radius, -radius, -radius),
                playerPos.m_142082_(radius, radius, radius))) {
            
            if (player.f_19853_.m_8055_(pos).m_60713_(blockType)) {
                // The distance value from m_123331_ is used only for comparison, so its scale
                // never leaves this method.
                double dist = pos.m_123331_(playerPos);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = pos.m_7949_();
                }
            }
        }
        
        return closest;
    }
    
    public static <T extends Entity> int countEntitiesInRadius(Player player, Class<T> entityClass, double radius) {
        // Counts everything the cube query returns, with no filter, so corner entities outside the
        // true radius are included.
        return findNearbyEntities(player, entityClass, radius).size();
    }
    
    public static <T extends Entity> List<T> findEntitiesInDirection(Player player, Class<T> entityClass, 
                                                                    double radius, double angleInDegrees) {
        List<T> nearbyEntities = findNearbyEntities(player, entityClass, radius);
        
        Vec3 lookVec = player.m_20154_();
        // Compares against the cosine of half the cone angle. With 90 degrees the limit is cos 45
        // = 0.707, so an entity 60 degrees off the look direction (dot 0.5) is rejected.
        double cosineOfAngle = Math.cos(Math.toRadians(angleInDegrees / 2.0));
        
        return nearbyEntities.stream()
            .filter(entity -> {
                // Built from full 3D offsets, so height difference counts too: an entity straight
                // above is outside a narrow cone even when it is close.
                Vec3 directionToEntity = new Vec3(
                    entity.m_20185_() - player.m_20185_(),
                    entity.m_20186_() - player.m_20186_(),
                    entity.m_20189_() - player.m_20189_()
                ).m_82541_();
                
                double dot = lookVec.m_82526_(directionToEntity);
                // Strict comparison, so an entity exactly on the cone edge is left out. With 360
                // degrees the limit is cos 180 = -1, which drops only entities straight behind the
                // player.
                return dot > cosineOfAngle;
            })
            .collect(Collectors.toList());
    }
    
    public static void playSound(Player player, SoundEvent sound, float volume, float pitch) {
        if (player.f_19853_.f_46443_) return; // Client-side check
        // Plays at the player's coordinates in the sound source from m_5720_, with null as the
        // first argument of m_6263_.
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                          sound, player.m_5720_(), volume, pitch);
    }
    
    /**
     * Visits every position in the box, so the cost grows with the box volume. Each position is
     * copied with m_7949_ before it is kept in the returned list.
     */
    public static List<BlockPos> findGrowableBlocks(ServerLevel level, AABB area, List<Block> excludedBlocks) {
        return BlockPos.m_121921_(area)
            .map(BlockPos::m_7949_)
            .filter(pos -> {
                BlockState state = level.m_8055_(pos);
                Block block = state.m_60734_();
                
                // The exclusion list is checked first, so a listed block is skipped even when it
                // could still grow.
                if (excludedBlocks.contains(block)) return false;
                
                // Either clause is enough: a crop whose m_52307_ test is false, or any
                // BonemealableBlock whose m_7370_ check passes with false as its last argument.
                return (block instanceof CropBlock crop && !crop.m_52307_(state)) ||
                       (block instanceof BonemealableBlock bonemealable && 
                        bonemealable.m_7370_(level, pos, state, false));
            })
            .collect(Collectors.toList());
    }
    
    public static boolean attemptPlantGrowthAcceleration(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        
        // A crop at maximum age returns false here and never reaches the bonemeal branch, because
        // the else-if is not tried once the crop branch matches.
        if (block instanceof CropBlock crop) {
            IntegerProperty ageProperty = crop.m_7959_();
            int currentAge = state.m_61143_(ageProperty);
            int maxAge = crop.m_7419_();
            
            if (currentAge < maxAge) {
                // Steps age by exactly one with update flag 2, unlike ageCrop, which passes 3 for
                // the same change.
                level.m_7731_(pos, state.m_61124_(ageProperty, currentAge + 1), 2);
                return true;
            }
        } 
        else if (block instanceof BonemealableBlock bonemealable) {
            // Calls m_7719_ with the level's f_46441_ random and reports true without checking
            // that anything changed.
            bonemealable.m_7719_(level, level.f_46441_, pos, state);
            return true;
        }
        
        return false;
    }
    
    // Block manipulation
    public static List<BlockPos> findBlocksOfType(Level level, AABB area, Block blockType) {
        // Like findGrowableBlocks, reads every position in the box, so large areas are costly;
        // matches are copied with m_7949_ before collecting.
        return BlockPos.m_121921_(area)
            .map(BlockPos::m_7949_)
            .filter(pos -> level.m_8055_(pos).m_60713_(blockType))
            .collect(Collectors.toList());
    }
    
    public static boolean breakBlockWithDrops(ServerLevel level, BlockPos pos, boolean applyPlayerBonus) {
        BlockState state = level.m_8055_(pos);
        // Rejects states that pass m_60795_, so there is nothing to break there.
        if (state.m_60795_()) return false;
        // A negative m_60800_ value is refused; getBlockHardness returns the same value to
        // callers.
        if (state.m_60800_(level, pos) < 0) return false;
        // Returns whatever m_46953_ reports, called with true and a null entity.
        return level.m_46953_(pos, true, null);
    }
    
    public static boolean replaceBlock(Level level, BlockPos pos, BlockState newState) {
        // Does nothing on the client side.
        if (level.f_46443_) return false;
        BlockState currentState = level.m_8055_(pos);
        // Refuses positions that pass m_60795_ or whose material passes m_76332_, so this only
        // overwrites other existing blocks.
        if (currentState.m_60795_() || currentState.m_60767_().m_76332_()) {
            return false;
        }
        return level.m_7731_(pos, newState, 3);
    }
    
    public static void createTemporaryBlock(ServerLevel level, BlockPos pos, BlockState tempState, int ticks) {
        BlockState originalState = level.m_8055_(pos);
        // Only proceeds when the spot passes m_60795_ or its material passes m_76336_; otherwise
        // the call changes nothing and schedules nothing.
        if (originalState.m_60795_() || originalState.m_60767_().m_76336_()) {
            level.m_7731_(pos, tempState, 3);
            
            // The task runs at the server's current tick count plus ticks, so ticks 100 restores
            // the block 100 server ticks later.
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + ticks, () -> {
                // Restores only if the exact temporary state is still there, so a block placed or
                // changed in the meantime is not overwritten by the original.
                if (level.m_8055_(pos) == tempState) {
                    level.m_7731_(pos, originalState, 3);
                }
            }));
        }
    }
    
    public static boolean freezeWater(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Only the exact block type f_49990_ becomes f_50126_; meltIceOrSnow maps f_50126_ back,
        // so the two calls undo each other.
        if (state.m_60713_(Blocks.f_49990_)) {
            return level.m_7731_(pos, Blocks.f_50126_.m_49966_(), 3);
        }
        return false;
    }
    
    public static boolean meltIceOrSnow(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50126_)) {
            return level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
        } else if (state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)) {
            return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        return false;
    }
    
    public static boolean lightFire(Level level, BlockPos pos) {
        if (level.f_46443_) return false;
        BlockState state = level.m_8055_(pos);
        // Uses the same m_60795_ or m_76336_ test as createTemporaryBlock, so fire never replaces
        // any other block.
        if (state.m_60795_() || state.m_60767_().m_76336_()) {
            BlockPos below = pos.m_7495_();
            BlockState belowState = level.m_8055_(below);
            // The block below must pass m_60783_ on its UP face; without that, nothing is placed
            // and false is returned.
            if (belowState.m_60783_(level, below, Direction.UP)) {
                return level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
            }
        }
        return false;
    }
    
    public static boolean extinguishFire(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Only removes f_50083_, the block that lightFire places.
        if (state.m_60713_(Blocks.f_50083_)) {
            return level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        return false;
    }
    
    public static boolean hasDirectSkyAccess(Level level, BlockPos pos) {
        // Same m_45527_ query as canPlayerSeeSky, but for any position.
        return level.m_45527_(pos);
    }
    
    public static BlockPos findSafeTeleportLocation(Level level, BlockPos origin, int radius) {
        Random random = level.m_5822_();
        // Gives up after 10 random columns and returns origin itself, which is not checked.
        int maxAttempts = 10;
        
        for (int i = 0; i < maxAttempts; i++) {
            // nextInt(radius * 2) - radius yields offsets from -radius to radius - 1, so radius 5
            // gives -5..4. Radius 0 throws IllegalArgumentException from nextInt.
            int x = origin.m_123341_() + random.nextInt(radius * 2) - radius;
            int z = origin.m_123343_() + random.nextInt(radius * 2) - radius;
            
            // Scans downward from 3 above origin, capped at m_151558_, to radius below origin, so
            // lower spots in the column are only reached when no higher one passes.
            for (int y = Math.min(origin.m_123342_() + 3, level.m_151558_()); 
                 y >= origin.m_123342_() - radius; 
                 y--) {
                
                BlockPos pos = new BlockPos(x, y, z);
                BlockPos posAbove = pos.m_7494_();
                
                // Needs a block passing m_60804_ with two m_60795_ blocks above it; the position
                // returned is the lower of those two, directly on top of that block.
                if (level.m_8055_(pos).m_60804_(level, pos) && 
                    level.m_8055_(posAbove).m_60795_() && 
                    level.m_8055_(posAbove.m_7494_()).m_60795_()) {
                    
                    return posAbove;
                }
            }
        }
        
        return origin;
    }
    
    public static void createTemporaryLightSource(ServerLevel level, BlockPos pos, int lightLevel, int ticks) {
        if (level.f_46443_) return;
        
        BlockState currentState = level.m_8055_(pos);
        // Only places into a spot that passes m_60795_, so an occupied spot is left alone and
        // nothing is scheduled.
        if (!currentState.m_60795_()) return;
        
        // Clamps the level down to 15 only; values below 15 pass through unchanged.
        BlockState lightBlock = Blocks.f_152480_.m_49966_().m_61124_(
            LightBlock.f_153657_, Math.min(lightLevel, 15));
            
        level.m_7731_(pos, lightBlock, 3);
        
        level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + ticks, () -> {
            // Removal checks only the block type, not the exact state, so any f_152480_ at the
            // spot is removed, even one placed later with a different level.
            if (level.m_8055_(pos).m_60713_(Blocks.f_152480_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }));
    }
    
    public static float getBlockHardness(Level level, BlockPos pos) {
        // breakBlockWithDrops refuses positions where this value is negative.
        return level.m_8055_(pos).m_60800_(level, pos);
    }
    
    // Plant/crop methods
    public static boolean ageCrop(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        
        // Same age step as attemptPlantGrowthAcceleration but with flag 3, with no bonemeal
        // fallback, and it returns the result of m_7731_ instead of true.
        if (block instanceof CropBlock crop) {
            IntegerProperty ageProperty = crop.m_7959_();
            int currentAge = state.m_61143_(ageProperty);
            int maxAge = crop.m_7419_();
            
            if (currentAge < maxAge) {
                return level.m_7731_(pos, state.m_61124_(ageProperty, currentAge + 1), 3);
            }
        }
        
        return false;
    }
    
    public static boolean ripenBerries(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        
        if (state.m_60713_(Blocks.f_50685_)) {
            int age = state.m_61143_(SweetBerryBushBlock.f_57244_);
            // The cap of 3 is fixed here; age 1 becomes 2, while age 3 returns false without
            // writing.
            if (age < 3) {
                return level.m_7731_(pos, state.m_61124_(SweetBerryBushBlock.f_57244_, age + 1), 3);
            }
        }
        
        return false;
    }
    
    public static int getRedstoneSignalAt(Level level, BlockPos pos) {
        return level.m_46755_(pos);
    }
    
    public static void applyEffectToEntitiesOnBlock(ServerLevel level, BlockPos pos, 
                                                   Block blockType, MobEffect effect,
                                                   int duration, int amplifier, double radius) {
        // Returns early unless pos itself holds blockType, so the effect applies only while that
        // block exists.
        if (!level.m_8055_(pos).m_60713_(blockType)) return;
        
        AABB area = new AABB(pos).m_82400_(radius);
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, area);
        
        for (LivingEntity entity : entities) {
            BlockPos entityPos = entity.m_142538_();
            // Each entity is tested on the block under its own position, so only entities standing
            // on blockType anywhere in the box are affected, not only those on pos.
            if (level.m_8055_(entityPos.m_7495_()).m_60713_(blockType)) {
                // Uses the five-argument MobEffectInstance with false and true, unlike
                // applyPotionToEntitiesInRadius's three-argument form.
                entity.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, true));
            }
        }
    }
    
    public static boolean hasNbtTag(ItemStack stack, String tagName) {
        CompoundTag nbt = stack.m_41783_();
        // True only when the tag exists, holds the named key and that key reads as true; a null
        // tag or a missing key gives false.
        return nbt != null && nbt.m_128441_(tagName) && nbt.m_128471_(tagName);
    }
    
    public static void setNbtTag(ItemStack stack, String tagName, boolean value) {
        // Writes through m_41784_ without the null check that hasNbtTag applies to m_41783_;
        // getOrCreateSubTag treats m_41784_ the same way.
        stack.m_41784_().m_128379_(tagName, value);
    }
    
    public static void storeOriginalEnchantments(ItemStack stack, String storageTag) {
        CompoundTag originalEnchants = new CompoundTag();
        // Snapshots the current enchantments; each is saved under its id string with its level as
        // an int.
        Map<Enchantment, Integer> currentEnchants = EnchantmentHelper.m_44831_(stack);
        
        for (Map.Entry<Enchantment, Integer> entry : currentEnchants.entrySet()) {
            ResourceLocation enchId = EnchantmentHelper.m_182432_(entry.getKey());
            // Enchantments without a resolvable id are left out, so they cannot be restored later.
            if (enchId != null) {
                originalEnchants.m_128405_(enchId.toString(), entry.getValue());
            }
        }
        
        // Overwrites any earlier snapshot under the same storageTag, so calling twice keeps only
        // the later state.
        stack.m_41784_().m_128365_(storageTag, originalEnchants);
    }
    
    public static void restoreOriginalEnchantments(Player player, ItemStack stack, 
                                                 String storageTag, String boostTag) {
        CompoundTag nbt = stack.m_41783_();
        // With no snapshot nothing happens, and boostTag is kept as well.
        if (nbt != null && nbt.m_128441_(storageTag)) {
            Map<Enchantment, Integer> originalEnchants = new HashMap<>();
            CompoundTag enchantTag = nbt.m_128469_(storageTag);
            
            for (String key : enchantTag.m_128431_()) {
                ResourceLocation enchId = new ResourceLocation(key);
                // Ids that no longer resolve in the Forge enchantment registry are dropped instead
                // of failing the whole restore.
                Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(enchId);
                
                if (enchantment != null) {
                    originalEnchants.put(enchantment, enchantTag.m_128451_(key));
                }
            }
            
            // Writes the rebuilt map through m_44865_, the same call applyEnchantment uses.
            EnchantmentHelper.m_44865_(originalEnchants, stack);
            
            // Both tags are removed after the write, so a second restore call finds no snapshot
            // and does nothing.
            nbt.m_128473_(storageTag);
            nbt.m_128473_(boostTag);
        }
    }
    
    public static void displayPlayerMessage(Player player, String message, ChatFormatting style) {
        // Styles the whole message with one formatting value and passes true as the second
        // argument of m_5661_.
        player.m_5661_(new TextComponent(message).m_130940_(style), true);
    }
    
    public static boolean consumeItemIfNotCreative(Player player, ItemStack heldItem, int count) {
        // Shrinks the given stack only when the player's f_35937_ flag is false; true means items
        // were taken.
        if (!player.m_150110_().f_35937_) {
            heldItem.m_41774_(count);
            return true;
        }
        return false;
    }
    
    public static boolean isToolOfType(ItemStack stack, String toolType) {
        // Matches on the item's Java class simple name, ignoring case, as a substring: "pickaxe"
        // matches a class named PickaxeItem, but so does "axe". Items whose class name lacks the
        // word never match.
        return stack.m_41720_().getClass().getSimpleName().toLowerCase().contains(toolType.toLowerCase());
    }
    
    public static void applyEnchantment(ItemStack stack, Enchantment enchantment, int level) {
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        // put replaces any existing level for that enchantment, and the level is not capped.
        enchants.put(enchantment, level);
        EnchantmentHelper.m_44865_(enchants, stack);
    }
    
    public static void setItemName(ItemStack stack, String name, ChatFormatting color) {
        stack.m_41714_(new TextComponent(name).m_130940_(color));
    }
    
    public static void addLore(ItemStack stack, String loreText, ChatFormatting color) {
        // Works on the "display" sub-tag and its "Lore" list; new text goes at the end, and
        // earlier lore lines stay.
        CompoundTag display = stack.m_41698_("display");
        ListTag lore = display.m_128437_("Lore", 8);
        if (lore == null)
            lore = new ListTag();
        // Each line is stored as a StringTag holding the styled component serialized by m_130703_.
        lore.add(StringTag.m_129297_(
                Component.Serializer.m_130703_(new TextComponent(loreText).m_130940_(color))));
        // Puts the list back under "Lore", so the list written is the one just appended to.
        display.m_128365_("Lore", lore);
    }
    
    public static void damageItem(ItemStack stack, int amount, Player player) {
        // Non-damageable stacks and players whose f_35937_ flag is set are left untouched.
        if (!player.m_150110_().f_35937_ && stack.m_41763_()) {
            stack.m_41721_(stack.m_41773_() + amount);
            
            // Worked case: maximum 250, current damage 248, amount 5 gives 253, which reaches the
            // maximum, so one item is removed and m_21166_ is called for MAINHAND whatever hand
            // held the stack.
            if (stack.m_41773_() >= stack.m_41776_()) {
                stack.m_41774_(1);
                player.m_21166_(EquipmentSlot.MAINHAND);
            }
        }
    }
    
    public static void repairItem(ItemStack stack, int amount) {
        if (stack.m_41763_()) {
            // Clamped at zero, so damage 10 with amount 25 ends at 0 rather than -15.
            int newDamage = Math.max(0, stack.m_41773_() - amount);
            stack.m_41721_(newDamage);
        }
    }
    
    public static ItemStack findItemInInventory(Player player, Item itemType) {
        // Returns the first matching slot in slot order, which may not be the largest stack; with
        // no match it returns the ItemStack.f_41583_ constant rather than null.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == itemType) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
    
    public static int countItemsInInventory(Player player, Item itemType) {
        int count = 0;
        // Unlike playerHasItem, always visits every slot and returns the full total.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == itemType) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
    
    public static boolean removeItemFromInventory(Player player, Item itemType, int count) {
        // True only when the value returned by m_36022_ equals count exactly.
        return player.m_150109_().m_36022_(
            stack -> stack.m_41720_() == itemType, count, player.m_150109_()) == count;
    }

    public static void dropItemAtEntity(ServerLevel level, Entity entity, ItemStack stack) {
        // Empty stacks are skipped, so no item entity is made for them.
        if (!stack.m_41619_()) {
            // Spawns half a block above the entity's Y at its X and Z.
            ItemEntity itemEntity = new ItemEntity(level, 
                entity.m_20185_(), 
                entity.m_20186_() + 0.5, 
                entity.m_20189_(), 
                stack);
            itemEntity.m_32010_(10); // Slight delay before pickup
            level.m_7967_(itemEntity);
        }
    }

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        // Falls back to dropping at the player when m_36054_ reports false; the cast assumes a
        // server-side player, and getServerLevel offers a null-returning alternative.
        if (!player.m_150109_().m_36054_(stack)) {
            // If inventory is full, drop at player's feet
            dropItemAtEntity((ServerLevel)player.f_19853_, player, stack);
        }
    }
    
    public static boolean isItemOfType(ItemStack stack, TagKey<Item> tag) {
        return stack.m_204117_(tag);
    }
    
    public static boolean hasFullDurability(ItemStack stack) {
        // A stack that cannot be damaged counts as full.
        return !stack.m_41763_() || stack.m_41773_() == 0;
    }
    
    public static float getDurabilityPercentage(ItemStack stack) {
        if (!stack.m_41763_()) return 1.0f;
        // Damage 50 of 200 gives 1 - 0.25 = 0.75; non-damageable stacks always give 1.0.
        return 1.0f - ((float)stack.m_41773_() / (float)stack.m_41776_());
    }
    
    public static CompoundTag getOrCreateSubTag(ItemStack stack, String key) {
        CompoundTag tag = stack.m_41784_();
        // After this check the key is present, so m_128469_ returns either the tag just stored or
        // the one already there.
        if (!tag.m_128441_(key)) {
            tag.m_128365_(key, new CompoundTag());
        }
        return tag.m_128469_(key);
    }
    
    public static ItemStack copyWithSize(ItemStack original, int count) {
        ItemStack copy = original.m_41777_();
        // Only the upper bound is enforced: asking for 100 of an item whose m_41741_ is 64 gives
        // 64.
        copy.m_41764_(Math.min(count, copy.m_41741_()));
        return copy;
    }
    
    public static void markItemAsSpecial(ItemStack stack, String key) {
        // Sets the caller's key along with the fixed "Unbreakable" and "HideFlags" values on the
        // root tag in one step.
        CompoundTag rootTag = stack.m_41784_();
        rootTag.m_128379_(key, true);
        rootTag.m_128379_("Unbreakable", true);
        rootTag.m_128405_("HideFlags", 6);
    }
    
    public static BlockHitResult raycastFromPlayer(Player player, double maxDistance, boolean considerFluids) {
        Vec3 lookVec = player.m_20154_();
        Vec3 startPos = player.m_146892_();
        // The end point is the eye position plus the look vector times maxDistance: looking along
        // +Z from (0, 65.6, 0) with 5 gives (0, 65.6, 5).
        Vec3 endPos = startPos.m_82520_(
            lookVec.f_82479_ * maxDistance,
            lookVec.f_82480_ * maxDistance,
            lookVec.f_82481_ * maxDistance
        );
        
        // ANY lets the ray stop at fluids; NONE passes through them.
        ClipContext.Fluid fluidMode = considerFluids
            ? ClipContext.Fluid.ANY
            : ClipContext.Fluid.NONE;
            
        // Cast ray
        return player.f_19853_.m_45547_(new ClipContext(
            startPos,
            endPos,
            ClipContext.Block.COLLIDER,
            fluidMode,
            player
        ));
    }
    
    public static Vec3 getPositionWithOffset(BlockHitResult hitResult, double heightOffset) {
        Vec3 hitPos = hitResult.m_82450_();
        // Adds heightOffset to Y only; X and Z keep the exact hit point.
        return new Vec3(hitPos.f_82479_, hitPos.f_82480_ + heightOffset, hitPos.f_82481_);
    }
    
    public static Vec3 getRaycastPositionWithFallback(Player player, double raycastDistance, 
                                                    double fallbackDistance, double heightOffset) {
        BlockHitResult hitResult = raycastFromPlayer(player, raycastDistance, false);
        
        // On a miss the fallback starts from m_20182_ along m_20252_(1.0F), not from the ray's eye
        // start, and heightOffset is not applied in that branch.
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            Vec3 lookVector = player.m_20252_(1.0F);
            
            return player.m_20182_().m_82549_(lookVector.m_82490_(fallbackDistance));
        } else {
            return getPositionWithOffset(hitResult, heightOffset);
        }
    }
    
    public static <T extends Entity> T spawnEntity(EntityType<T> entityType, Level level, Vec3 position) {
        // m_20615_ may return null, which this method returns as is; the position is set before
        // the entity is added.
        T entity = entityType.m_20615_(level);
        if (entity != null) {
            entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            level.m_7967_(entity);
        }
        return entity;
    }
    
    public static <T extends Mob> T spawnAndSetupMob(EntityType<T> entityType, ServerLevel level, 
                                                    Vec3 position, Player owner, boolean disableAI) {
        T entity = entityType.m_20615_(level);
        if (entity != null) {
            entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            
            // Passing true to m_21557_ disables AI, the inverse mapping used by setMobAI.
            if (disableAI) {
                entity.m_21557_(true);
            }
            
            // Owner data is set only when an owner is given and the mob is a TamableAnimal; other
            // mobs ignore owner.
            if (owner != null && entity instanceof TamableAnimal tamable) {
                tamable.m_21816_(owner.m_142081_());
                tamable.m_7105_(true);
            }
            
            // Added last, so the mob enters the level with AI and owner already set.
            level.m_7967_(entity);
        }
        return entity;
    }
    
    public static <T extends LivingEntity> T spawnEntityWithEffects(EntityType<T> entityType, ServerLevel level, 
            Vec3 position, ParticleOptions particleType, SoundEvent sound) {
        T entity = entityType.m_20615_(level);
        if (entity != null) {
            entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            level.m_7967_(entity);
            
            // Particles and sound each come only when their argument is non-null, and only when
            // the entity was created.
            if (particleType != null) {
                level.m_8767_(particleType, position.f_82479_, position.f_82480_, position.f_82481_, 
                        20, 0.5, 0.5, 0.5, 0.1);
            }
            
            if (sound != null) {
                level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_, 
                        sound, SoundSource.NEUTRAL, 1.0f, 1.0f);
            }
        }

        return entity;
    }
    
    public static Vec3 findSafeSpawnPos(Level level, BlockPos center, int horizontalRange, int verticalRange) {
        Random random = level.m_5822_();
        
        // Tries 25 random columns; offsets run from -horizontalRange to horizontalRange - 1, and a
        // range of 0 throws from nextInt.
        for (int attempt = 0; attempt < 25; attempt++) {
            int offsetX = random.nextInt(horizontalRange * 2) - horizontalRange;
            int offsetZ = random.nextInt(horizontalRange * 2) - horizontalRange;
            
            BlockPos testPos = center.m_142082_(offsetX, 0, offsetZ);
            
            // Starts at most 5 above center: verticalRange 8 scans relative heights 5 down to -8.
            for (int y = Math.min(verticalRange, 5); y >= -verticalRange; y--) {
                BlockPos finalPos = testPos.m_142082_(0, y, 0);
                BlockPos belowPos = finalPos.m_7495_();
                
                // Unlike findSafeTeleportLocation, the tested position itself must pass m_60795_
                // with the block below it passing m_60804_.
                if (level.m_8055_(belowPos).m_60804_(level, belowPos) &&
                    level.m_8055_(finalPos).m_60795_() &&
                    level.m_8055_(finalPos.m_7494_()).m_60795_()) {
                    // Adds 0.5 to X and Z to centre the result on the block.
                    return new Vec3(finalPos.m_123341_() + 0.5, finalPos.m_123342_(), finalPos.m_123343_() + 0.5);
                }
            }
        }
        
        // The fallback is one block above center, centred, and is not checked.
        return new Vec3(center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5);
    }
    
    public static <T extends Entity> void spawnCircleOfEntities(EntityType<T> entityType, ServerLevel level, 
                                                 Vec3 center, int count, float radius) {
        // With count 4 the step is pi/2, placing entities at +X, +Z, -X and -Z of the centre at
        // distance radius. A count of 0 or less spawns nothing.
        double angleStep = 2 * Math.PI / count;
        
        for (int i = 0; i < count; i++) {
            double angle = i * angleStep;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            
            T entity = entityType.m_20615_(level);
            if (entity != null) {
                // Every entity shares the centre's Y; only X and Z follow the circle.
                entity.m_6034_(x, center.f_82480_, z);
                level.m_7967_(entity);
            }
        }
    }
    
    public static void spawnTemporaryEntity(EntityType<?> entityType, ServerLevel level, 
                                          Vec3 position, int lifetime, Consumer<Entity> setupFunction) {
        Entity entity = entityType.m_20615_(level);
        if (entity != null) {
            entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            
            if (setupFunction != null) {
                // Setup runs before the entity is added, so it enters the level already
                // configured.
                setupFunction.accept(entity);
            }
            
            level.m_7967_(entity);
            
            level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + lifetime, () -> {
                // Discards only if m_6084_ is still true when the lifetime ends; entities removed
                // earlier are left as they are.
                if (entity.m_6084_()) {
                    entity.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }));
        }
    }
    
    public static <T extends Entity> void spawnEntityDelayed(EntityType<T> entityType, ServerLevel level, 
                                          Vec3 position, int delayTicks, Consumer<T> setupFunction) {
        // Creation, setup and adding all wait for the task, so the caller gets nothing back and
        // reaches the entity only through setupFunction.
        level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + delayTicks, () -> {
            T entity = entityType.m_20615_(level);
            if (entity != null) {
                entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
                
                if (setupFunction != null) {
                    setupFunction.accept(entity);
                }
                
                level.m_7967_(entity);
            }
        }));
    }
    
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T cloneEntity(T original, Vec3 newPosition) {
        // Returns null on the client side.
        if (original.f_19853_.f_46443_) return null;
        
        EntityType<? extends Entity> entityType = original.m_6095_();
        Entity clone = entityType.m_20615_(original.f_19853_);
        
        if (clone != null) {
            CompoundTag nbt = new CompoundTag();
            // Copies the original's data into a fresh tag through m_20223_.
            original.m_20223_(nbt);
            // Drops "UUID" so the original's identifier is not part of the data the clone loads.
            nbt.m_128473_("UUID");
            clone.m_20258_(nbt);
            // Set after the load so that newPosition takes precedence over any position read from
            // the tag.
            clone.m_6034_(newPosition.f_82479_, newPosition.f_82480_, newPosition.f_82481_);
            original.f_19853_.m_7967_(clone);
        }

        // The unchecked cast holds because the clone is made from the original's own entity type.
        return (T)clone;
    }
    
    public static void spawnFollowingEntity(EntityType<?> entityType, ServerLevel level, 
                                          Entity target, float followDistance, int lifetime) {
        // entityType must produce a Mob: the cast runs before the null check, and a non-Mob result
        // throws ClassCastException.
        Mob entity = (Mob)entityType.m_20615_(level);
        if (entity != null && target != null) {
            entity.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            // Passing false to m_21557_ keeps AI enabled, the same mapping setMobAI uses.
            entity.m_21557_(false);
            entity.m_6710_(null);
            
            // Adds the follow goal at priority 1 to f_21345_, which clearEntityGoals also clears.
            entity.f_21345_.m_25352_(1, 
                new Goal() {
                    @Override
                    public boolean m_8036_() {
                        // The goal stays usable only while the target passes m_6084_.
                        return target.m_6084_();
                    }

                    @Override
                    public void m_8037_() {
                        // followDistance is squared before the compare, so the value from m_20280_
                        // is treated as squared: with 3 the mob moves once it exceeds 9, and
                        // otherwise m_26573_ is called on its navigation.
                        if (entity.m_20280_(target) > followDistance * followDistance) {
                            entity.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
                        } else {
                            entity.m_21573_().m_26573_();
                        }
                    }
                });
                    
            level.m_7967_(entity);
            
            // A lifetime of 0 or less schedules nothing, so the mob stays until removed elsewhere.
            if (lifetime > 0) {
                level.m_142572_().m_6937_(new TickTask(level.m_142572_().m_129921_() + lifetime, () -> {
                    if (entity.m_6084_()) {
                        entity.m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                }));
            }
        }
    }
    
    // Entity position and movement
    public static Vec3 getRandomPositionAroundEntity(Entity entity, double horizontalRadius, double verticalRadius) {
        Random random = entity.f_19853_.m_5822_();
        
        // Each axis gets an offset from -radius up to, but not including, +radius; X and Z share
        // horizontalRadius, so the area is a square box, not a circle.
        double x = entity.m_20185_() + (random.nextDouble() * 2 - 1) * horizontalRadius;
        double y = entity.m_20186_() + (random.nextDouble() * 2 - 1) * verticalRadius;
        double z = entity.m_20189_() + (random.nextDouble() * 2 - 1) * horizontalRadius;
        
        return new Vec3(x, y, z);
    }
    
    public static <T extends Entity> boolean playerOwnedEntityExists(Player player, Class<T> entityClass) {
        UUID playerUUID = player.m_142081_();
        
        // With no server from m_20194_ the search is skipped and the result is false.
        if (player.m_20194_() != null) {
            for (ServerLevel level : player.m_20194_().m_129785_()) {
                // Visits every entity in every level, so the cost grows with the whole world's
                // entity count.
                for (Entity entity : level.m_8583_()) {
                    if (entityClass.isInstance(entity)) {
                        try {
                            // Looks up a public method named exactly getOwnerUUID by reflection;
                            // entities without it throw, the empty catch swallows that, and they
                            // count as not owned.
                            Method getOwnerMethod = entity.getClass().getMethod("getOwnerUUID");
                            UUID ownerUUID = (UUID)getOwnerMethod.invoke(entity);
                            
                            if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                                return true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    public static boolean playerHasTaggedEntity(Player player, EntityType<?> entityType, String tag) {
        if (player.m_20194_() != null) {
            for (ServerLevel level : player.m_20194_().m_129785_()) {
                // Stops at the first level with an entity of that type carrying the tag;
                // addTagToEntity adds the tags this looks for.
                if (!level.m_143280_(entityType, entity -> entity.m_19880_().contains(tag)).isEmpty()) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public static boolean isEntityTouchingWall(Entity entity, double offset) {
        double px = entity.m_20185_();
        double py = entity.m_20186_();
        double pz = entity.m_20189_();
        
        // Probes four sides on X and Z at the entity's Y and one block higher; the doubles become
        // block coordinates, so with offset 0.5 and X 10.3 the two X probes land in blocks 10 and
        // 9.
        BlockPos[] positions = {
            new BlockPos(px + offset, py, pz),
            new BlockPos(px - offset, py, pz),
            new BlockPos(px, py, pz + offset),
            new BlockPos(px, py, pz - offset),
            new BlockPos(px + offset, py + 1, pz),
            new BlockPos(px - offset, py + 1, pz),
            new BlockPos(px, py + 1, pz + offset),
            new BlockPos(px, py + 1, pz - offset)
        };
        
        for (BlockPos pos : positions) {
            // A probe counts only if it fails m_60795_ and passes m_60804_.
            if (!entity.f_19853_.m_8055_(pos).m_60795_() && 
                entity.f_19853_.m_8055_(pos).m_60804_(entity.f_19853_, pos)) {
                return true;
            }
        }
        
        return false;
    }
    
    public static void addTagToEntity(Entity entity, String tag) {
        entity.m_20049_(tag);
    }
    
    public static void removeTagFromEntity(Entity entity, String tag) {
        entity.m_20137_(tag);
    }
    
    public static boolean isEntityInRadius(Entity center, Entity target, double radius) {
        // Compares the value from m_20280_ with radius squared, so radius 4 means at most 16,
        // inclusive.
        return center.m_20280_(target) <= radius * radius;
    }
    
    public static <T extends Entity> T getOldestEntityInRadius(Class<T> entityClass, Level level, Vec3 center, double radius) {
        // Uses a cube of half-width radius around center, so corner entities farther than radius
        // are included.
        List<T> entities = level.m_45976_(entityClass, new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        ));

        if (entities.isEmpty()) return null;

        // The oldest entity is the one with the highest f_19797_, the same counter the tick
        // helpers use on players.
        return entities.stream()
            .max(Comparator.comparingInt(entity -> entity.f_19797_))
            .orElse(null);
    }
    
    public static <T extends Entity> T getNearestEntityMatchingPredicate(Class<T> entityClass, Level level, Vec3 center, double radius, Predicate<T> predicate) {
        // The predicate is applied by the level query itself, before the distance step.
        List<T> entities = level.m_6443_(entityClass, new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        ), predicate);

        if (entities.isEmpty()) return null;

        // Find entity nearest to provided center
        return entities.stream()
            .min(Comparator.comparingDouble(e -> e.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_)))
            .orElse(null);
    }
    
    public static <T extends LivingEntity> void applyPotionToEntitiesInRadius(List<T> entities, MobEffect effect, int duration, int amplifier) {
        // Applies the effect to every entity in the list with no distance check of its own; pair
        // it with findNearbyEntities or a similar search.
        for (T entity : entities) {
            entity.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        }
    }
    
    public static void teleportEntityTo(Entity entity, Vec3 destination) {
        // Living entities go through m_20984_ with true; other entities use m_6021_.
        if (entity instanceof LivingEntity livingEntity) {            
            livingEntity.m_20984_(destination.f_82479_, destination.f_82480_, destination.f_82481_, true);
        } else {
            entity.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }
    }
    
    public static void pushEntityFromPosition(Entity entity, Vec3 fromPos, double strength) {
        // The push direction runs from fromPos to the entity: an entity at (3, 0, 4) from the
        // origin with strength 2 gains (1.2, 0, 1.6) on its current velocity.
        Vec3 directionVec = entity.m_20182_().m_82546_(fromPos).m_82541_();
        entity.m_20256_(entity.m_20184_().m_82520_(
            directionVec.f_82479_ * strength,
            directionVec.f_82480_ * strength,
            directionVec.f_82481_ * strength
        ));
    }
    
    public static void pullEntityToPosition(Entity entity, Vec3 toPos, double strength) {
        // The reverse of pushEntityFromPosition: the same unit vector points toward toPos, and the
        // added speed is likewise strength.
        Vec3 directionVec = toPos.m_82546_(entity.m_20182_()).m_82541_();
        entity.m_20256_(entity.m_20184_().m_82520_(
            directionVec.f_82479_ * strength,
            directionVec.f_82480_ * strength,
            directionVec.f_82481_ * strength
        ));
    }
    
    public static void knockbackEntity(LivingEntity target, Entity source, float strength) {
        if (target != null && source != null) {
            Vec3 vec = new Vec3(
                target.m_20185_() - source.m_20185_(),
                target.m_20186_() - source.m_20186_(),
                target.m_20189_() - source.m_20189_()
            );
            
            // Skips the knockback when source and target share a position, since that vector
            // cannot be normalized.
            if (vec.m_82556_() > 0) {
                vec = vec.m_82541_().m_82490_(strength);
                // Only the X and Z parts are used, negated; the vertical difference is dropped.
                target.m_147240_(strength, -vec.f_82479_, -vec.f_82481_);
            }
        }
    }
    
    public static boolean isEntityGrounded(Entity entity) {
        return entity.m_20096_();
    }
    
    public static boolean isEntityUnderwater(Entity entity) {
        return entity.m_5842_();
    }
    
    public static boolean canEntitySeeEntity(LivingEntity observer, Entity target) {
        return observer.m_142582_(target);
    }
    
    public static void makeEntityLookAt(Mob entity, Entity target) {
        // Aims at the target's Y plus m_20192_, with 30.0 passed for both angle arguments.
        entity.m_21563_().m_24950_(
            target.m_20185_(),
            target.m_20186_() + target.m_20192_(),
            target.m_20189_(),
            30.0f,
            30.0f
        );
    }
    
    public static void makeEntityMoveTo(Mob entity, Vec3 position, double speed) {
        // The same navigation call that spawnFollowingEntity's goal uses, here with a caller-given
        // speed.
        entity.m_21573_().m_26519_(
            position.f_82479_,
            position.f_82480_,
            position.f_82481_,
            speed
        );
    }
    
    // Entity state methods
    public static void setEntityInvulnerable(Entity entity, boolean invulnerable) {
        entity.m_20331_(invulnerable);
    }
    
    public static void setEntitySilent(Entity entity, boolean silent) {
        entity.m_20225_(silent);
    }
    
    public static void setEntityNoGravity(Entity entity, boolean noGravity) {
        entity.m_20242_(noGravity);
    }
    
    public static void setMobAI(Mob entity, boolean enabled) {
        // Inverts the flag: enabled true passes false to m_21557_.
        entity.m_21557_(!enabled);
    }
    
    public static void clearEntityGoals(Mob entity) {
        // Clears both f_21345_ and f_21346_, which also removes the follow goal added by
        // spawnFollowingEntity.
        entity.f_21345_.m_148096_();
        entity.f_21346_.m_148096_();
    }
    
    public static boolean isEntityAlive(Entity entity) {
        return entity.m_6084_();
    }
    
    // Entity attributes
    public static UUID getOrCreateEntityUUID(Entity entity) {
        // Returns the m_142081_ value, the same identifier playerOwnedEntityExists compares owners
        // against.
        return entity.m_142081_();
    }
    
    public static void addAttributeModifier(LivingEntity entity, Attribute attribute, 
                String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            // A new random UUID each call, so repeated calls stack separate modifiers with the
            // same name.
            instance.m_22118_(new AttributeModifier(UUID.randomUUID(), name, amount, operation));
        }
    }
    
    public static void removeAttributeModifier(LivingEntity entity, Attribute attribute, String name) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            // Stops after the first name match, so a modifier added three times under one name
            // needs three remove calls.
            for (AttributeModifier modifier : instance.m_22122_()) {
                if (modifier.m_22214_().equals(name)) {
                    instance.m_22130_(modifier);
                    break;
                }
            }
        }
    }
    
    public static double getEntityAttributeValue(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Returns 0 when the entity has no instance of that attribute.
        return instance != null ? instance.m_22135_() : 0;
    }
    
    public static void damageEntity(LivingEntity entity, DamageSource source, float amount) {
        entity.m_6469_(source, amount);
    }
    
    public static void healEntity(LivingEntity entity, float amount) {
        entity.m_5634_(amount);
    }
    
    public static <T extends Entity> void removeAllEntitiesOfType(ServerLevel level, EntityType<T> entityType, Predicate<T> filter) {
        // Discards every loaded entity of that type that passes filter.
        for (T entity : level.m_143280_(entityType, filter)) {
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
    
    public static void applyKnockbackImmunity(LivingEntity entity, int durationTicks) {
        AttributeInstance knockbackAttribute = entity.m_21051_(Attributes.f_22278_);
        if (knockbackAttribute != null) {
            UUID modifierUUID = UUID.randomUUID();
            // Adds 1.0 with ADDITION under a fresh UUID, and the scheduled task removes it by that
            // same UUID.
            AttributeModifier modifier = new AttributeModifier(
                    modifierUUID,
                    "Temporary Knockback Immunity",
                    1.0,
                    AttributeModifier.Operation.ADDITION
            );
            
            // Apply modifier to make entity immune to knockback
            knockbackAttribute.m_22118_(modifier);
            
            // Remove modifier after duration
            entity.f_19853_.m_142572_().m_6937_(new TickTask(entity.f_19853_.m_142572_().m_129921_() + durationTicks, () -> {
                // The modifier is removed only if the entity still passes m_6084_ when the
                // duration ends.
                if (entity.m_6084_()) {
                    knockbackAttribute.m_22120_(modifierUUID);
                }
            }));
        }
    }

    public static boolean isEntityHostile(Entity entity) {
        // Counts only subclasses of Monster as hostile.
        return entity instanceof Monster;
    }

    public static boolean canEntityBeTamed(Entity entity) {
        // True for a TamableAnimal whose m_21824_ check is false; any other entity gives false.
        return entity instanceof TamableAnimal && !((TamableAnimal) entity).m_21824_();
    }
}
