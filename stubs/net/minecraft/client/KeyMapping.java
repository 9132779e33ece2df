// Stand-in for Minecraft's KeyMapping: only the members familiarsmod calls, plus the static key-state hooks
// the client's keyboard input uses (set, releaseAll, register).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final InputConstants.Type type;
    private final int keyCode;
    private boolean down;

    // name and category are what the controls screen would show; there is none.
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.type = type;
        this.keyCode = keyCode;
    }

    // isDown
    public boolean m_90857_() {
        return down;
    }

    /** Makes a mapping react to key events (what ClientRegistry.registerKeyBinding does); twice has no effect. */
    public static void register(KeyMapping mapping) {
        if (!REGISTERED.contains(mapping)) {
            REGISTERED.add(mapping);
        }
    }

    /** A keyboard key (GLFW key code) went down or up: the registered mappings bound to it follow. */
    public static void set(int glfwKey, boolean down) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.keyCode == glfwKey) {
                mapping.down = down;
            }
        }
    }

    /** Every mapping up (a screen opened). */
    public static void releaseAll() {
        for (KeyMapping mapping : REGISTERED) {
            mapping.down = false;
        }
    }
}
