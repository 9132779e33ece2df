// Stand-in for Minecraft's Vector3f: only the members familiarsmod calls.
package com.mojang.math;

public class Vector3f {
    // ZP: the +Z axis
    public static final Vector3f f_122227_ = new Vector3f();

    // rotationDegrees
    public Quaternion m_122240_(float degrees) {
        return new Quaternion();
    }
}
