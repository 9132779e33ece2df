// Stand-in for Minecraft's Vector3f: only the members familiarsmod calls.
package com.mojang.math;

public class Vector3f {
}
