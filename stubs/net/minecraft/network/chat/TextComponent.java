// Stand-in for Minecraft's TextComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

public class TextComponent extends BaseComponent {
}
