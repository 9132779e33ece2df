/*
 * Seven rarity tiers, each pairing a display label with a 0xRRGGBB text color; ordinal() follows
 * the declaration order, COMMON first and MYTHIC last.
 */
package net.eltario.familiarsmod.familiars.util.enums;

public enum FamiliarRarity {
    /**
     * Colors are packed 24-bit RGB ints, for example 0x00FF00 is pure green and 0xFF0000 pure red.
     */
    COMMON("Common", 0xFFFFFF),
    UNCOMMON("Uncommon", 0x00FF00),
    RARE("Rare", 0x00FFF6),
    EPIC("Epic", 0xF600FF),
    LEGENDARY("Legendary", 0xFFA500),
    UNIQUE("Unique", 0xFF69B4),
    MYTHIC("Mythic", 0xFF0000);

    private final String displayName;
    private final int color;

    FamiliarRarity(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }
}
