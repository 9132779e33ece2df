// Stand-in for Minecraft's Entity: only the members familiarsmod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level: id, UUID, position, rotation, motion, tags, and whether it is in / removed from its level. */
public abstract class Entity {
    private static int nextId;

    /**
     * A plain static counter here, where the real Entity uses an atomic one, so entities should be
     * made on one thread.
     */
    private final int id = ++nextId;
    private final EntityType<?> type;
    /** level */
    public Level f_19853_;
    /** tickCount */
    public int f_19797_;
    /** random */
    protected final Random f_19796_ = new Random();
    /** entityData */
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    /** noPhysics */
    public boolean f_19794_;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    private boolean invulnerable;
    private int airSupply = 300;
    private Entity vehicle;
    private RemovalReason removalReason;
    private boolean addedToWorld;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        m_8097_();
    }

    /** defineSynchedData: subclasses define their synched values here (called by the constructor) */
    protected void m_8097_() {
    }

    /** getId: a number unique to this entity in this run */
    public int m_142049_() {
        return id;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getUUID */
    public UUID m_142081_() {
        return uuid;
    }

    /** getName */
    public Component m_7755_() {
        // The registry name as plain text; the real Entity gives its custom name or the type's
        // translated name.
        return new TextComponent(type == null ? getClass().getSimpleName() : String.valueOf(type.getRegistryName()));
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return f_19853_ == null ? null : f_19853_.m_142572_();
    }

    // ---- position, rotation, motion ----

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** blockPosition: the block the feet are in */
    public BlockPos m_142538_() {
        return new BlockPos(x, y, z);
    }

    /** getBoundingBox: a box of the type's width and height standing on the position */
    public AABB m_142469_() {
        double half = width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + height(), z + half);
    }

    protected float width() {
        return type == null ? 0.6F : type.width();
    }

    protected float height() {
        return type == null ? 1.8F : type.height();
    }

    /** getEyeHeight */
    public float m_20192_() {
        return height() * 0.85F;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    /** getYRot (degrees) */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot (degrees, positive looks down) */
    public float m_146909_() {
        return xRot;
    }

    /** Turns the entity: yaw and pitch in degrees. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** getLookAngle: the unit vector the entity looks along */
    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTicks) {
        // partialTicks is ignored here; the real Entity blends in last tick's rotation when it is
        // below 1.
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** onGround: the feet rest on top of a solid block */
    public boolean m_20096_() {
        // Worked out from the block below on each call; the real Entity keeps a flag that is set
        // when it moves.
        return f_19853_ != null && y - Math.floor(y) < 1.0E-3
                && f_19853_.m_8055_(new BlockPos(x, y - 0.5, z)).m_60734_().solid();
    }

    /** isUnderWater: the eyes are in a liquid */
    public boolean m_5842_() {
        return f_19853_ != null && f_19853_.m_8055_(new BlockPos(x, y + m_20192_(), z)).m_60767_().m_76332_();
    }

    /** isSwimming: wholly in a liquid, feet and eyes */
    public boolean m_6069_() {
        return m_5842_() && f_19853_.m_8055_(m_142538_()).m_60767_().m_76332_();
    }

    // ---- riding (nothing in the stand-in starts riding, so the vehicle stays empty) ----

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** getRootVehicle: the bottom of the stack of vehicles this entity rides, or itself */
    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /** ejectPassengers: every entity riding this one gets off */
    public void m_19877_() {
        if (f_19853_ != null) {
            for (Entity other : f_19853_.entitiesView()) {
                if (other.vehicle == this) {
                    other.vehicle = null;
                }
            }
        }
    }

    // ---- flags and tags ----

    /** addTag */
    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    /** removeTag */
    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    /** getTags */
    public Set<String> m_19880_() {
        return tags;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    /** setSilent: sounds are not played by the stand-in */
    public void m_20225_(boolean silent) {
    }

    /** setNoGravity: the stand-in has no gravity */
    public void m_20242_(boolean noGravity) {
    }

    /** setAirSupply */
    public void m_20301_(int air) {
        this.airSupply = air;
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    /** playSound: sounds are not played by the stand-in */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    // traits the mod's familiars override; the stand-in itself never asks them
    public boolean m_6087_() {
        return true;
    }

    public boolean m_6094_() {
        return true;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6072_() {
        return true;
    }

    /** getAddEntityPacket: the stand-in has no client/server network for entities */
    public Packet<?> m_5654_() {
        return null;
    }

    // ---- ticking ----

    /** tick: one game tick of this entity; its motion moves it and dies down (the stand-in has no gravity) */
    public void m_8119_() {
        m_6075_();
        if (deltaMovement.m_82556_() > 0) {
            m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
            deltaMovement = deltaMovement.m_82490_(0.6);
            if (deltaMovement.m_82556_() < 1.0E-6) {
                deltaMovement = new Vec3(0, 0, 0);
            }
        }
    }

    /** baseTick: counts the tick; the air supply runs down under water and refills out of it */
    public void m_6075_() {
        f_19797_++;
        if (m_5842_()) {
            airSupply = Math.max(-20, airSupply - 1);
        } else {
            airSupply = Math.min(m_6062_(), airSupply + 4);
        }
    }

    // ---- being in a level / removal ----

    /** isAlive */
    public boolean m_6084_() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** remove: takes the entity out of its level for good */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (f_19853_ != null) {
            f_19853_.removeEntity(this);
        }
        addedToWorld = false;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** Forge: whether the entity has been added to a level (and not removed) */
    public boolean isAddedToWorld() {
        return addedToWorld;
    }

    /** Forge: called by the level when it adds the entity */
    public void onAddedToWorld() {
        addedToWorld = true;
    }

    // ---- saving ----

    /** save: writes the UUID, the tags and the subclass data; false for a removed entity */
    public boolean m_20223_(CompoundTag out) {
        if (isRemoved()) {
            return false;
        }
        // Only the UUID and the tags are written here; the real Entity also saves position, motion
        // and rotation.
        out.m_128362_("UUID", uuid);
        ListTag tagList = new ListTag();
        for (String tag : tags) {
            tagList.add(StringTag.m_129297_(tag));
        }
        out.m_128365_("Tags", tagList);
        m_7380_(out);
        return true;
    }

    /** load: reads what save wrote */
    public void m_20258_(CompoundTag in) {
        if (in.m_128403_("UUID")) {
            uuid = in.m_128342_("UUID");
        }
        tags.clear();
        ListTag tagList = in.m_128437_("Tags", 8);
        for (int i = 0; i < tagList.size(); i++) {
            tags.add(tagList.m_128778_(i));
        }
        m_7378_(in);
    }

    /** addAdditionalSaveData: subclasses write their own data */
    public void m_7380_(CompoundTag out) {
    }

    /** readAdditionalSaveData: subclasses read their own data */
    public void m_7378_(CompoundTag in) {
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
