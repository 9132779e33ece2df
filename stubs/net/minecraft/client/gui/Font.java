// Stand-in for Minecraft's Font: only the members familiarsmod calls. Nothing is drawn: every text draw is
// recorded (text and screen position) for the current frame, so the launcher can print what was shown.
// Glyphs are 6 pixels wide and lines 9 high; section-sign formatting codes take no room and are not shown.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int GLYPH_WIDTH = 6;

    // The mod reads each of these as the line height.
    public final int f_92713_ = 9;
    public final int f_92714_ = 9;
    public final int f_92715_ = 9;
    public final int f_92740_ = 9;

    /** One text draw: the shown text and where it landed on screen (GUI coordinates). */
    public record DrawnText(String text, int x, int y) {
        @Override
        public String toString() {
            return "(" + x + "," + y + ") " + text;
        }
    }

    private final List<DrawnText> frame = new ArrayList<>();

    /** Forgets the previous frame's text. */
    public void beginFrame() {
        frame.clear();
    }

    /** The text drawn since the frame began. */
    public List<DrawnText> lastFrame() {
        return List.copyOf(frame);
    }

    // draw(String)
    public int m_92883_(PoseStack poseStack, String text, float x, float y, int color) {
        return record(poseStack, text, x, y);
    }

    // drawShadow(String)
    public int m_92750_(PoseStack poseStack, String text, float x, float y, int color) {
        return record(poseStack, text, x, y);
    }

    // draw(Component)
    public int m_92889_(PoseStack poseStack, Component text, float x, float y, int color) {
        return record(poseStack, text.getString(), x, y);
    }

    // drawShadow(Component)
    public int m_92763_(PoseStack poseStack, Component text, float x, float y, int color) {
        return record(poseStack, text.getString(), x, y);
    }

    // draw(FormattedCharSequence)
    public int m_92877_(PoseStack poseStack, FormattedCharSequence text, float x, float y, int color) {
        return record(poseStack, text.plainText(), x, y);
    }

    // width(String)
    public int m_92895_(String text) {
        return visible(text).length() * GLYPH_WIDTH;
    }

    // width(Component)
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    // plainSubstrByWidth: the longest start of the text that fits the width.
    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            if (width + GLYPH_WIDTH > maxWidth) {
                break;
            }
            width += GLYPH_WIDTH;
            i++;
        }
        return text.substring(0, i);
    }

    // split: word-wraps the text into lines no wider than maxWidth.
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        for (String paragraph : visible(text.getString()).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.of(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }

    private int record(PoseStack poseStack, String text, float x, float y) {
        String shown = visible(text);
        if (!shown.isBlank()) {
            frame.add(new DrawnText(shown, (int) Math.round(poseStack.screenX(x)), (int) Math.round(poseStack.screenY(y))));
        }
        return (int) x + m_92895_(text);
    }

    private static String visible(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
