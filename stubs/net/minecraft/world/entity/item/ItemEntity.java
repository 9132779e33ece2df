// Stand-in for Minecraft's ItemEntity: only the members familiarsmod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack of items lying in the level; a player standing on it picks it up once its pickup delay is over. */
public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>(
            (type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.f_41583_), 0.25F, 0.25F);

    private final ItemStack stack;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    /** setPickUpDelay (ticks) */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        for (Player player : f_19853_.m_6443_(Player.class, m_142469_().m_82400_(1.0), Player::m_6084_)) {
            player.m_150109_().m_36054_(stack);
            if (stack.m_41619_()) {
                m_146870_();
                return;
            }
        }
    }
}
