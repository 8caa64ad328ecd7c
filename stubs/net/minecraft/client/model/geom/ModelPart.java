// Stand-in for the Minecraft API used by slidersmod.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A baked model part: boxes in pixel units, a pose and child parts. Rendering emits the box faces. */
public final class ModelPart {
    public float f_104200_; // x
    public float f_104201_; // y
    public float f_104202_; // z
    public float f_104203_; // xRot
    public float f_104204_; // yRot
    public float f_104205_; // zRot
    public boolean f_104207_ = true; // visible
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** loadPose */
    public void m_171322_(PartPose pose) {
        this.f_104200_ = pose.f_171405_;
        this.f_104201_ = pose.f_171406_;
        this.f_104202_ = pose.f_171407_;
        this.f_104203_ = pose.f_171408_;
        this.f_104204_ = pose.f_171409_;
        this.f_104205_ = pose.f_171410_;
    }

    /** render (white) */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        m_104306_(poseStack, consumer, packedLight, packedOverlay, 1F, 1F, 1F, 1F);
    }

    /** render (tinted) */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        PoseStack.Pose pose = poseStack.m_85850_();
        for (Cube cube : cubes) {
            cube.emit(pose.m_252922_(), pose.m_252943_(), consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    /** A box: min corner and size in pixels, UV origin, texture size. */
    public static final class Cube {
        private final float minX;
        private final float minY;
        private final float minZ;
        private final float maxX;
        private final float maxY;
        private final float maxZ;
        private final float u;
        private final float v;
        private final float texWidth;
        private final float texHeight;

        public Cube(float u, float v, float x, float y, float z, float w, float h, float d,
                    float texWidth, float texHeight) {
            this.u = u;
            this.v = v;
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + w;
            this.maxY = y + h;
            this.maxZ = z + d;
            this.texWidth = texWidth;
            this.texHeight = texHeight;
        }

        void emit(Matrix4f pose, Matrix3f normal, VertexConsumer c, int light, int overlay,
                  float r, float g, float b, float a) {
            float x0 = minX / 16F, y0 = minY / 16F, z0 = minZ / 16F;
            float x1 = maxX / 16F, y1 = maxY / 16F, z1 = maxZ / 16F;
            float[][][] faces = {
                    {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}, {0, -1, 0}},
                    {{x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}, {x0, y1, z0}, {0, 1, 0}},
                    {{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {0, 0, -1}},
                    {{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {0, 0, 1}},
                    {{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {-1, 0, 0}},
                    {{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {1, 0, 0}}};
            // Every face maps to the same texture rectangle, width by height pixels from (u, v);
            // the game's cubes unwrap the box instead, giving each face its own region near (u,
            // v), sized by the box's depth, width and height.
            float[][] uvs = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            float du = (maxX - minX) / texWidth;
            float dv = (maxY - minY) / texHeight;
            for (float[][] face : faces) {
                float[] n = face[4];
                for (int i = 0; i < 4; i++) {
                    float[] p = face[i];
                    c.m_252986_(pose, p[0], p[1], p[2])
                            .m_85950_(r, g, b, a)
                            .m_7421_(u / texWidth + uvs[i][0] * du, v / texHeight + uvs[i][1] * dv)
                            .m_86008_(overlay)
                            .m_85969_(light)
                            .m_252939_(normal, n[0], n[1], n[2])
                            .m_5752_();
                }
            }
        }
    }
}
