// Stand-in for the Forge API used by slidersmod.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    /** What a message handler is told: the direction, the sending player (server side only), and a work queue. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Runs the work on the game thread. Client and server share one thread here, so it runs now;
         * an exception is reported and fails the returned future, as a queued task's would.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                System.out.println("[error] exception handling a packet (" + direction + "): " + e);
                e.printStackTrace(System.out);
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
