// Stand-in for Minecraft's BaseComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public abstract class BaseComponent implements Component {
    private Style style = Style.f_131099_;

    @Override
    public Style m_7383_() {
        return style;
    }

    // setStyle
    public BaseComponent m_130948_(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    // withStyle(UnaryOperator<Style>)
    public BaseComponent m_130938_(UnaryOperator<Style> change) {
        return m_130948_(change.apply(style));
    }

    // withStyle(ChatFormatting)
    public BaseComponent m_130940_(ChatFormatting format) {
        return m_130948_(style.applyFormat(format));
    }

    // withStyle(ChatFormatting...)
    public BaseComponent m_130944_(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting format : formats) {
            s = s.applyFormat(format);
        }
        return m_130948_(s);
    }

    @Override
    public String toString() {
        // This gives the plain text, where Minecraft's components print a debug form that also
        // lists their siblings and style.
        return getString();
    }
}
