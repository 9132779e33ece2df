// Stand-in for Minecraft's NonNullList: only the members familiarsmod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A fixed-size list that never holds null. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) {
        this.items = items;
    }

    /** withSize: a list of the given size, every slot holding the filler */
    public static <E> NonNullList<E> m_122780_(int size, E filler) {
        Objects.requireNonNull(filler);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, filler)));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        return items.set(index, Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return items.size();
    }
}
