// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.imm_ptl.core.api;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.PortalManipulation;
import qouteall.q_misc_util.my_util.DQuaternion;

/** Entry points of the portal API. */
public class PortalAPI {
    private PortalAPI() {
    }

    /** Adds a server-side portal to its level. */
    public static void spawnServerEntity(Portal portal) {
        portal.m_9236_().m_7967_(portal);
    }

    /** The orientation of the portal's own side. */
    public static DQuaternion getPortalOrientationQuaternion(Portal portal) {
        return PortalManipulation.getPortalOrientationQuaternion(portal.standinAxisW(), portal.standinAxisH());
    }
}
