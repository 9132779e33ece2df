// Stand-in for Minecraft's EquipmentSlot: only the members familiarsmod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND
}
