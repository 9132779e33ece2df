// Stand-in for Minecraft's PoseStack: only the members familiarsmod calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
