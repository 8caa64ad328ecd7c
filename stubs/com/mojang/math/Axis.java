// Stand-in for the Minecraft API used by slidersmod.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis that builds quaternions. */
@FunctionalInterface
public interface Axis {
    Axis f_252403_ = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0f, 0f, 1f)); // spin in the XY plane (VortexRenderer)
    Axis f_252436_ = rad -> new Quaternionf().rotationAxis(rad, new Vector3f(0f, 1f, 0f)); // about +Y (renderers turn models by facing)

    /** rotation in radians */
    Quaternionf m_252961_(float radians);

    /** rotation in degrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
