// Stand-in for Minecraft's TextComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

public class TextComponent extends BaseComponent {
    // EMPTY
    public static final Component f_131282_ = new TextComponent("");

    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
