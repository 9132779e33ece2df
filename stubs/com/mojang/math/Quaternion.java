// Stand-in for Minecraft's Quaternion: a rotation, only passed to PoseStack (which ignores rotations).
package com.mojang.math;

/**
 * Holds no components, unlike the game's quaternion.
 */
public class Quaternion {
}
