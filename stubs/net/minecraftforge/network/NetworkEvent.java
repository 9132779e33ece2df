// Stand-in for Forge's NetworkEvent: only the members familiarsmod calls.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkEvent {
    /** What a message handler knows about the message it was given. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent it, on the server side; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's task queue, in its next tick. */
        public void enqueueWork(Runnable work) {
            if (direction.getReceptionSide().isServer()) {
                ServerLifecycleHooks.getCurrentServer().execute(work);
            } else {
                Minecraft.m_91087_().execute(work);
            }
        }

        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
