package net.eltario.familiarsmod.familiars.util.enums;

/**
 * HUD positions cycled by the Familiars menu. X and Y are offsets from the screen centre;
 * (0, 0) hides the HUD, so only DISABLED uses it.
 */
public enum OverlayPosition {
    TOP_LEFT(-160, -100, "HUD: Top Left"),
    DEFAULT(-160, -30, "HUD: Default (Left)"),
    TOP_RIGHT(160, -100, "HUD: Top Right"),
    BOTTOM_RIGHT(160, 40, "HUD: Bottom Right"),
    HOTBAR(0, 60, "HUD: Above Hotbar"),
    DISABLED(0, 0, "HUD: Disabled");

    private final int x;
    private final int y;
    private final String description;

    OverlayPosition(int x, int y, String description) {
        this.x = x;
        this.y = y;
        this.description = description;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getDescription() {
        return description;
    }
}
