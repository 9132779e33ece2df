// Stand-in for Minecraft's InputConstants: only the members familiarsmod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        // keyboard keys, by GLFW key code
        KEYSYM
    }
}
