// Stand-in for Minecraft's FormattedCharSequence: one line of text, as Font.m_92923_ splits it.
package net.minecraft.util;

public interface FormattedCharSequence {
    String plainText();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
