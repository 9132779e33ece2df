// Stand-in for Minecraft's SynchedEntityData: only the members familiarsmod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
