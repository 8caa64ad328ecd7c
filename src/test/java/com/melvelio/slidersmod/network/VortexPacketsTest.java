package com.melvelio.slidersmod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The beam and lightning packets (J50) carry both points across the wire in order: each is
 * encoded and then read back by its own decoder, as the channel does. (BeamEffectsTest shows the
 * effect plays; only the points read back here show where.)
 */
class VortexPacketsTest {

    static void assertSamePoint(Vec3 expected, Vec3 actual, String what) {
        assertEquals(expected.f_82479_, actual.f_82479_, what);
        assertEquals(expected.f_82480_, actual.f_82480_, what);
        assertEquals(expected.f_82481_, actual.f_82481_, what);
    }

    @Test
    void beamPacketsDecodeTheStartAndEndTheyWereGiven() {
        Vec3 start = new Vec3(0.5, 65.62, -3.25);
        Vec3 end = new Vec3(4.5, 66.0, -1.0e-3);
        List<BeamPacket> sent = List.of(new VortexBeamPacket(start, end), new LoganVortexBeamPacket(start, end),
                new ExodusVortexBeamPacket(start, end), new EgyptianLightningPacket(start, end));
        List<Function<FriendlyByteBuf, BeamPacket>> decoders = List.of(VortexBeamPacket::decode, LoganVortexBeamPacket::decode,
                ExodusVortexBeamPacket::decode, EgyptianLightningPacket::decode);
        for (int i = 0; i < sent.size(); i++) {
            String name = sent.get(i).getClass().getSimpleName();
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            BeamPacket.encode(sent.get(i), buf);
            BeamPacket received = decoders.get(i).apply(buf);
            assertSamePoint(start, received.start, name + " start");
            assertSamePoint(end, received.end, name + " end");
            assertEquals(0, buf.readableBytes(), name + " read everything");
        }
    }
}
