// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.imm_ptl.core.portal;

import org.joml.Matrix3d;
import org.joml.Quaterniond;

import net.minecraft.world.phys.Vec3;

import qouteall.q_misc_util.my_util.DQuaternion;

/** Portal geometry helpers. */
public class PortalManipulation {
    private PortalManipulation() {
    }

    /** The rotation that turns +X into axisW, +Y into axisH and +Z into axisW x axisH. */
    public static DQuaternion getPortalOrientationQuaternion(Vec3 axisW, Vec3 axisH) {
        Vec3 w = axisW.m_82541_();
        Vec3 n = w.m_82537_(axisH).m_82541_();
        Vec3 h = n.m_82537_(w).m_82541_();
        Matrix3d m = new Matrix3d(
                w.f_82479_, w.f_82480_, w.f_82481_,
                h.f_82479_, h.f_82480_, h.f_82481_,
                n.f_82479_, n.f_82480_, n.f_82481_);
        Quaterniond q = new Quaterniond().setFromNormalized(m);
        return new DQuaternion(q.x, q.y, q.z, q.w);
    }
}
