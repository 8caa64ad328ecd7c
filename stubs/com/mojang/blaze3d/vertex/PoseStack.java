// Stand-in for the blaze3d API used by slidersmod.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A real matrix stack (pose + normal matrix) over JOML. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        Pose p = stack.getLast();
        p.pose.translate((float) x, (float) y, (float) z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) {
                p.normal.scale(-1f);
            }
            return;
        }
        float ix = 1f / x;
        float iy = 1f / y;
        float iz = 1f / z;
        float cbrt = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(cbrt * ix, cbrt * iy, cbrt * iz);
    }

    /** mulPose */
    public void m_252781_(Quaternionf q) {
        Pose p = stack.getLast();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    /** pushPose */
    public void m_85836_() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    /** popPose */
    public void m_85849_() {
        // Refuses to pop the base pose; Minecraft's popPose makes no such check and removes it.
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        stack.removeLast();
    }

    /** last */
    public Pose m_85850_() {
        return stack.getLast();
    }

    /** host-internal: depth of the stack (1 when balanced) */
    public int standinDepth() {
        return stack.size();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
