// Stand-in for Forge's ModList: only the members familiarsmod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/** The mods the loader found, in loading order. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<IModInfo> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return Collections.unmodifiableList(mods);
    }

    void add(IModInfo mod) {
        mods.add(mod);
    }
}
