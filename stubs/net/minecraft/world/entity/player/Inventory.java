// Stand-in for Minecraft's Inventory: only the members familiarsmod calls.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 item slots (slot 0 is the selected hotbar slot, the main hand). */
public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);

    @Override
    public int m_6643_() {
        return f_35974_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return f_35974_.get(slot);
    }

    /** add: merges the stack into matching stacks, then fills empty slots; the stack shrinks by what was taken. True if all fit. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && sameTag(slot, stack)) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                if (moved > 0) {
                    slot.m_41764_(slot.m_41613_() + moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                placed.m_41764_(moved);
                f_35974_.set(i, placed);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }

    private static boolean sameTag(ItemStack a, ItemStack b) {
        return String.valueOf(a.m_41783_()).equals(String.valueOf(b.m_41783_()));
    }

    /**
     * clearOrCountMatchingItems: removes up to maxCount matching items (all of them if maxCount is negative,
     * none if it is 0) and returns how many matched/were removed.
     */
    public int m_36022_(Predicate<ItemStack> matches, int maxCount, Container craftSlots) {
        int total = 0;
        for (int i = 0; i < f_35974_.size(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (slot.m_41619_() || !matches.test(slot)) {
                continue;
            }
            if (maxCount == 0) {
                total += slot.m_41613_();
                continue;
            }
            int take = maxCount < 0 ? slot.m_41613_() : Math.min(slot.m_41613_(), maxCount - total);
            slot.m_41774_(take);
            total += take;
            if (slot.m_41619_()) {
                f_35974_.set(i, ItemStack.f_41583_);
            }
            if (maxCount > 0 && total >= maxCount) {
                break;
            }
        }
        return total;
    }
}
