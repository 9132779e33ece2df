// Stand-in for Minecraft's TranslatableComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

public class TranslatableComponent extends BaseComponent {
}
