// Stand-in for Minecraft's PoseStack: nothing is drawn; it only keeps the 2D translation and scale so recorded
// text lands where it would appear on screen (rotations are ignored).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Quaternion;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    // {translateX, translateY, scaleX, scaleY}
    private double[] pose = {0, 0, 1, 1};

    // pushPose
    public void m_85836_() {
        stack.push(pose.clone());
    }

    // popPose
    public void m_85849_() {
        pose = stack.pop();
    }

    // translate
    public void m_85837_(double x, double y, double z) {
        pose[0] += pose[2] * x;
        pose[1] += pose[3] * y;
    }

    // scale
    public void m_85841_(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    // mulPose: rotations are not tracked.
    public void m_85845_(Quaternion rotation) {
    }

    /** Where a point of the current pose lands on screen. */
    public double screenX(double x) {
        return pose[0] + pose[2] * x;
    }

    public double screenY(double y) {
        return pose[1] + pose[3] * y;
    }
}
