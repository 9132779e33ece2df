// Stand-in for Minecraft's Player: only the members familiarsmod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: name, UUID, XP, inventory, abilities, permission level, and messages shown to them. */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>((type, level) -> {
        throw new UnsupportedOperationException("players are made by the server when they log in");
    }, 0.6F, 1.8F);

    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    /** experienceLevel */
    public int f_36078_;
    /** experienceProgress: how far to the next level, 0..1 */
    public float f_36080_;

    protected Player(Level level, UUID id, String name) {
        super(TYPE, level);
        this.uuid = id;
        this.name = name;
    }

    /** getName */
    @Override
    public Component m_7755_() {
        return new TextComponent(name);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getItemInHand: the main hand holds the selected hotbar slot (slot 0); the off hand is empty */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_8020_(0) : ItemStack.f_41583_;
    }

    /** giveExperienceLevels: adds (or with a negative amount takes) levels; at 0 the progress is cleared */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0.0F;
        }
    }

    /** displayClientMessage: a chat line, or the action bar line above the hotbar */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** sendMessage: a chat line */
    public void m_6352_(Component message, UUID sender) {
        System.out.println("[chat] " + message.getString());
    }

    /** isSpectator: the stand-in has no spectator mode */
    public boolean m_5833_() {
        return false;
    }

    /** getSoundSource */
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /** isShiftKeyDown (sneaking) */
    public boolean m_6144_() {
        return false;
    }
}
