// Stand-in for the Immersive Portals API used by slidersmod.
package qouteall.imm_ptl.core.portal;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * A portal entity: a rectangle (axisW x axisH, width x height) at its origin that shows, and may
 * lead to, a destination point in a destination dimension. The stand-in keeps all of it as state;
 * nothing is rendered and nothing is teleported through it.
 */
public class Portal extends Entity {
    public String portalTag;
    public boolean teleportable = true;
    public GeometryPortalShape specialShape;
    public double cullableXStart;
    public double cullableXEnd;
    public double cullableYStart;
    public double cullableYEnd;
    public double width = 1.0;
    public double height = 1.0;

    private Vec3 axisW = new Vec3(1, 0, 0);
    private Vec3 axisH = new Vec3(0, 1, 0);
    private Vec3 destination = new Vec3(0, 0, 0);
    private ResourceKey<Level> destinationDimension;
    private boolean interactable = true;
    private boolean visible = true;
    private double scaling = 1.0;
    private DQuaternion rotation;
    private int pendingSyncs;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setOriginPos(Vec3 origin) {
        this.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
    }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        this.axisW = axisW.m_82541_();
        this.axisH = axisH.m_82541_();
        this.width = width;
        this.height = height;
    }

    public void setDestinationDimension(ResourceKey<Level> dimension) {
        this.destinationDimension = dimension;
    }

    public void setDestination(Vec3 destination) {
        this.destination = destination;
    }

    public void setInteractable(boolean interactable) {
        this.interactable = interactable;
    }

    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setScaleTransformation(double scale) {
        this.scaling = scale;
    }

    public void setRotationTransformationD(DQuaternion rotation) {
        this.rotation = rotation;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /** Marks the portal's state to be sent to clients on the next tick (client and server share state here). */
    public void reloadAndSyncToClientNextTick() {
        pendingSyncs++;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clearing the counter is all the sync does here: nothing is sent, while Immersive Portals
        // sends the portal's state to clients on that tick.
        pendingSyncs = 0;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("portalTag")) {
            portalTag = tag.m_128461_("portalTag");
        }
        teleportable = tag.m_128471_("teleportable");
        width = tag.m_128459_("width");
        height = tag.m_128459_("height");
        axisW = new Vec3(tag.m_128459_("axisWx"), tag.m_128459_("axisWy"), tag.m_128459_("axisWz"));
        axisH = new Vec3(tag.m_128459_("axisHx"), tag.m_128459_("axisHy"), tag.m_128459_("axisHz"));
        destination = new Vec3(tag.m_128459_("destX"), tag.m_128459_("destY"), tag.m_128459_("destZ"));
        if (tag.m_128441_("dimensionTo")) {
            destinationDimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimensionTo")));
        }
        interactable = tag.m_128471_("interactable");
        visible = tag.m_128471_("isVisible");
        scaling = tag.m_128459_("scale");
        if (tag.m_128441_("rotationW")) {
            rotation = new DQuaternion(tag.m_128459_("rotationX"), tag.m_128459_("rotationY"),
                    tag.m_128459_("rotationZ"), tag.m_128459_("rotationW"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (portalTag != null) {
            tag.m_128359_("portalTag", portalTag);
        }
        tag.m_128379_("teleportable", teleportable);
        tag.m_128347_("width", width);
        tag.m_128347_("height", height);
        tag.m_128347_("axisWx", axisW.f_82479_);
        tag.m_128347_("axisWy", axisW.f_82480_);
        tag.m_128347_("axisWz", axisW.f_82481_);
        tag.m_128347_("axisHx", axisH.f_82479_);
        tag.m_128347_("axisHy", axisH.f_82480_);
        tag.m_128347_("axisHz", axisH.f_82481_);
        tag.m_128347_("destX", destination.f_82479_);
        tag.m_128347_("destY", destination.f_82480_);
        tag.m_128347_("destZ", destination.f_82481_);
        if (destinationDimension != null) {
            tag.m_128359_("dimensionTo", destinationDimension.m_135782_().toString());
        }
        tag.m_128379_("interactable", interactable);
        tag.m_128379_("isVisible", visible);
        tag.m_128347_("scale", scaling);
        if (rotation != null) {
            tag.m_128347_("rotationX", rotation.x);
            tag.m_128347_("rotationY", rotation.y);
            tag.m_128347_("rotationZ", rotation.z);
            tag.m_128347_("rotationW", rotation.w);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The packet carries no data, so it cannot spawn the portal on a client, unlike an
        // entity's usual add-entity packet.
        return new Packet<>() {
        };
    }

    // ----- host-internal accessors -----

    public Vec3 standinAxisW() {
        return axisW;
    }

    public Vec3 standinAxisH() {
        return axisH;
    }

    public DQuaternion standinRotation() {
        return rotation;
    }
}
