// Stand-in for Minecraft's BaseComponent: only the members familiarsmod calls.
package net.minecraft.network.chat;

public abstract class BaseComponent implements Component {
}
