// Stand-in for Minecraft's Options: only the members familiarsmod reads.
package net.minecraft.client;

public class Options {
    // hideGui (F1)
    public boolean f_92062_ = false;
}
