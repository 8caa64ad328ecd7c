package com.melvelio.slidersmod.client.renderer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

/**
 * Shared orientation helper for the OBJ vortex renderers.
 */
public final class OrientationUtil {

    private OrientationUtil() {
    }

    /**
     * Returns a fresh rotation that maps the mesh's local +X onto w, +Y onto h and +Z onto w x h.
     * w is normalised; h is made perpendicular to w first, because the entity axes are not
     * guaranteed to be orthogonal.
     */
    public static Quaternionf orientationFromAxes(Vec3 w, Vec3 h) {
        Vec3 wn = w.m_82541_();
        Vec3 hn = h.m_82546_(wn.m_82490_(h.m_82526_(wn)));
        hn = hn.m_82541_();
        Vec3 n = wn.m_82537_(hn).m_82541_();

        // Columns are the images of the local X, Y and Z axes.
        Matrix3f m = new Matrix3f(
                (float) wn.f_82479_, (float) wn.f_82480_, (float) wn.f_82481_,
                (float) hn.f_82479_, (float) hn.f_82480_, (float) hn.f_82481_,
                (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_);
        return new Quaternionf().setFromNormalized(m);
    }
}
