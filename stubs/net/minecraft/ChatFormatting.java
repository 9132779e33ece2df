// Stand-in for Minecraft's ChatFormatting: only the members familiarsmod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(0x00AAAA),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    BOLD(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    // The RGB colour of a colour code, null for a style code (bold, italic).
    public Integer getColorValue() {
        return color;
    }
}
