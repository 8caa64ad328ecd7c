/*
 * Builds the mod's single Forge SimpleChannel and registers each packet type on it with its
 * encode, decode and handle methods. Packets in both directions share this channel and its
 * numbering. Each registration takes the next integer from a shared counter, so a packet's ID is
 * its position in registerMessages. For example, TimerConfigPacket gets 0,
 * ForceVortexWarningPacket gets 6, DamagedUpgradedLoganCoordsPacket gets 9, and
 * TimerWorkbenchApplyPacket gets 22, the last of 23. Both sides must run the same registrations in
 * the same order for the IDs to agree.
 */
package com.melvelio.slidersmod.network;

import com.melvelio.slidersmod.SlidersMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network packet registration for SlidersMod
 * Handles client-server communication
 */
public class ModNetworking {

    /**
     * Peers compare this string to decide whether they can talk. Reordering registrations or
     * changing a packet's fields while leaving it unchanged lets peers that disagree on IDs or
     * layout still connect.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The channel is named slidersmod:main. Both acceptance predicates use equals on
     * PROTOCOL_VERSION, so only a peer reporting exactly "1" is accepted, and any other value,
     * including a missing channel, is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("slidersmod", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    // Packet IDs - incremented for each registered packet
    private static int packetId = 0;
    /**
     * This post-increments, so the first call returns 0 and each later call returns one more.
     * packetId is never reset, so a second run of registerMessages would continue numbering from
     * 23 instead of reusing 0 to 22.
     */
    private static int id() {
        return packetId++;
    }

    /**
     * Register all network packets
     */
    public static void registerMessages() {
        // Timer configuration packet
        CHANNEL.registerMessage(
            id(),
            TimerConfigPacket.class,
            TimerConfigPacket::encode,
            TimerConfigPacket::decode,
            TimerConfigPacket::handle
        );

        // Portal stability configuration packet
        CHANNEL.registerMessage(
            id(),
            PortalStabilityConfigPacket.class,
            PortalStabilityConfigPacket::encode,
            PortalStabilityConfigPacket::decode,
            PortalStabilityConfigPacket::handle
        );

        // Portal roll configuration packet
        CHANNEL.registerMessage(
            id(),
            PortalRollConfigPacket.class,
            PortalRollConfigPacket::encode,
            PortalRollConfigPacket::decode,
            PortalRollConfigPacket::handle
        );

        // Timer swing packet
        CHANNEL.registerMessage(
            id(),
            TimerSwingPacket.class,
            TimerSwingPacket::encode,
            TimerSwingPacket::decode,
            TimerSwingPacket::handle
        );

        // Vortex beam packet
        CHANNEL.registerMessage(
            id(),
            VortexBeamPacket.class,
            VortexBeamPacket::encode,
            VortexBeamPacket::decode,
            VortexBeamPacket::handle
        );

        // HUD timer display packet
        CHANNEL.registerMessage(
            id(),
            ShowTimerHudPacket.class,
            ShowTimerHudPacket::encode,
            ShowTimerHudPacket::decode,
            ShowTimerHudPacket::handle
        );

        // Force Vortex warning packet
        CHANNEL.registerMessage(
            id(),
            ForceVortexWarningPacket.class,
            ForceVortexWarningPacket::encode,
            ForceVortexWarningPacket::decode,
            ForceVortexWarningPacket::handle
        );

        // Logan vortex beam packet
        CHANNEL.registerMessage(
            id(),
            LoganVortexBeamPacket.class,
            LoganVortexBeamPacket::encode,
            LoganVortexBeamPacket::decode,
            LoganVortexBeamPacket::handle
        );

        // Upgraded Logan's Timer config packet
        CHANNEL.registerMessage(
            id(),
            UpgradedLoganTimerConfigPacket.class,
            UpgradedLoganTimerConfigPacket::encode,
            UpgradedLoganTimerConfigPacket::decode,
            UpgradedLoganTimerConfigPacket::handle
        );

        // Damaged Upgraded Logan's Timer coords packet
        CHANNEL.registerMessage(
            id(),
            DamagedUpgradedLoganCoordsPacket.class,
            DamagedUpgradedLoganCoordsPacket::encode,
            DamagedUpgradedLoganCoordsPacket::decode,
            DamagedUpgradedLoganCoordsPacket::handle
        );

        // Exodus Timer vortex beam packet
        CHANNEL.registerMessage(
            id(),
            ExodusVortexBeamPacket.class,
            ExodusVortexBeamPacket::encode,
            ExodusVortexBeamPacket::decode,
            ExodusVortexBeamPacket::handle
        );

        // Exodus Timer configuration packet
        CHANNEL.registerMessage(
            id(),
            ExodusTimerConfigPacket.class,
            ExodusTimerConfigPacket::encode,
            ExodusTimerConfigPacket::decode,
            ExodusTimerConfigPacket::handle
        );

        // Egyptian timer configuration packet
        CHANNEL.registerMessage(
            id(),
            EgyptianTimerConfigPacket.class,
            EgyptianTimerConfigPacket::encode,
            EgyptianTimerConfigPacket::decode,
            EgyptianTimerConfigPacket::handle
        );

        // Track vortex packet
        CHANNEL.registerMessage(
            id(),
            TrackVortexPacket.class,
            TrackVortexPacket::encode,
            TrackVortexPacket::decode,
            TrackVortexPacket::handle
        );

        // Damaged Egyptian tracking mode packet
        CHANNEL.registerMessage(
            id(),
            DamagedEgyptianTrackingModePacket.class,
            DamagedEgyptianTrackingModePacket::encode,
            DamagedEgyptianTrackingModePacket::decode,
            DamagedEgyptianTrackingModePacket::handle
        );

        // Egyptian lightning packet
        CHANNEL.registerMessage(
            id(),
            EgyptianLightningPacket.class,
            EgyptianLightningPacket::encode,
            EgyptianLightningPacket::decode,
            EgyptianLightningPacket::handle
        );

        // Proto-Synchronizer seed packet
        CHANNEL.registerMessage(
            id(),
            ProtoSynchronizerSeedPacket.class,
            ProtoSynchronizerSeedPacket::encode,
            ProtoSynchronizerSeedPacket::decode,
            ProtoSynchronizerSeedPacket::handle
        );

        // Quantum Gate trigger packet
        CHANNEL.registerMessage(
            id(),
            QuantumGateTriggerPacket.class,
            QuantumGateTriggerPacket::encode,
            QuantumGateTriggerPacket::decode,
            QuantumGateTriggerPacket::handle
        );

        // Quantum Gate set distance packet
        CHANNEL.registerMessage(
            id(),
            QuantumGateSetDistancePacket.class,
            QuantumGateSetDistancePacket::encode,
            QuantumGateSetDistancePacket::decode,
            QuantumGateSetDistancePacket::handle
        );

        // Timer Customizer update packet
        CHANNEL.registerMessage(
            id(),
            TimerCustomizerUpdatePacket.class,
            TimerCustomizerUpdatePacket::encode,
            TimerCustomizerUpdatePacket::decode,
            TimerCustomizerUpdatePacket::handle
        );

        // Quantum Recall trigger packet
        CHANNEL.registerMessage(
            id(),
            QuantumRecallTriggerPacket.class,
            QuantumRecallTriggerPacket::encode,
            QuantumRecallTriggerPacket::decode,
            QuantumRecallTriggerPacket::handle
        );

        // Quantum Recall set distance packet
        CHANNEL.registerMessage(
            id(),
            QuantumRecallSetDistancePacket.class,
            QuantumRecallSetDistancePacket::encode,
            QuantumRecallSetDistancePacket::decode,
            QuantumRecallSetDistancePacket::handle
        );

        // Timer Workbench apply packet
        CHANNEL.registerMessage(
            id(),
            TimerWorkbenchApplyPacket.class,
            TimerWorkbenchApplyPacket::encode,
            TimerWorkbenchApplyPacket::decode,
            TimerWorkbenchApplyPacket::handle
        );

        // This is reached only after all 23 registerMessage calls have returned in order.
        SlidersMod.LOGGER.info("Network messages registered!");
    }
}
