// Stand-in for Minecraft's ChatType: only the members familiarsmod calls.
package net.minecraft.network.chat;

public enum ChatType {
    CHAT
}
