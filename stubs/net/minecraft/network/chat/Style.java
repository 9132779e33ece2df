// Stand-in for Minecraft's Style: only the members familiarsmod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(TextColor color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    // getColor
    public TextColor m_131135_() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    // withColor(TextColor)
    public Style m_131148_(TextColor newColor) {
        return new Style(newColor, bold, italic);
    }

    // withColor(int rgb)
    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    // withBold
    public Style m_131136_(Boolean newBold) {
        return new Style(color, newBold, italic);
    }

    // A colour code sets the colour, a style code its flag.
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic);
            case ITALIC -> new Style(color, bold, true);
            default -> m_131148_(TextColor.m_131266_(format.getColorValue()));
        };
    }
}
