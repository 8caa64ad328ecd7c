// Stand-in for the blaze3d API used by slidersmod.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Vertex sink. The default methods transform and pass the data on; nothing is drawn. */
public interface VertexConsumer {
    /** vertex(x, y, z) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) ints */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlay coords */
    VertexConsumer m_86008_(int overlay);

    /** light */
    VertexConsumer m_85969_(int light);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** color floats */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    /** vertex transformed by a pose matrix */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal transformed by a normal matrix */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        return m_5601_(n.x(), n.y(), n.z());
    }
}
