// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Which clients a server-to-client message goes to, decided per player when the message is sent. */
public class PacketDistributor<T> {
    /** Exactly that player. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((target, player) -> target == player);
    /** Players tracking the entity (those in its level) and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((entity, player) -> entity == player || entity.m_9236_() == player.m_9236_());
    /** Players in the point's dimension within its radius. */
    public static final PacketDistributor<TargetPoint> NEAR =
            new PacketDistributor<>((point, player) -> player.m_9236_().m_46472_().equals(point.dim)
                    && player.m_20275_(point.x, point.y, point.z) < point.r2);

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(player -> reaches.test(input.get(), player));
    }

    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        private PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        /** Host-internal: whether a message sent to this target reaches the given player's client. */
        public boolean standinReaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }

    public static final class TargetPoint {
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r * r;
            this.dim = dim;
        }
    }
}
