// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.imm_ptl.core.platform_specific;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import qouteall.imm_ptl.core.portal.Portal;

/** The portal mod's registered objects. */
public class IPRegistry {
    private static EntityType<Portal> portalType;

    /** The portal entity type, made on first use. */
    public static final Supplier<EntityType<Portal>> PORTAL = IPRegistry::portal;

    private IPRegistry() {
    }

    private static synchronized EntityType<Portal> portal() {
        if (portalType == null) {
            portalType = EntityType.Builder.<Portal>m_20704_(Portal::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20712_("immersive_portals:portal");
        }
        return portalType;
    }
}
