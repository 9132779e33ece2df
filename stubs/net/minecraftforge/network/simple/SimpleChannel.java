// Stand-in for Forge's SimpleChannel: only the members familiarsmod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Messages registered by class. Every send writes the message with its encoder, reads a new message back from
 * the bytes with its decoder, and hands that to its handler as the receiving side.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byClass.put(type, message);
    }

    /** Sends from the client to the server; the sender is the client's player as the server knows it. */
    public <M> void sendToServer(M message) {
        UUID playerId = Minecraft.m_91087_().f_91074_.m_142081_();
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(playerId);
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Sends over a player's connection; in singleplayer there is one client, so the connection names it. */
    public <M> void sendTo(M message, Object connection, NetworkDirection direction) {
        // The connection is ignored and the message is handled at once in this program, whereas
        // Forge sends it over that connection.
        deliver(message, direction, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> registered = (Message<M>) byClass.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message class " + message.getClass().getName());
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        out.m_130130_(registered.index());
        registered.encoder().accept(message, out);

        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        Message<M> received = (Message<M>) byIndex.get(in.m_130242_());
        if (received.direction().isPresent() && received.direction().get() != direction) {
            System.err.println("[network] " + name + ": dropped " + received.type().getName() + " sent " + direction
                    + " but registered for " + received.direction().get());
            return;
        }
        M decoded = received.decoder().apply(in);
        if (in.readableBytes() > 0) {
            System.err.println("[network] " + name + ": " + in.readableBytes() + " bytes left unread by " + received.type().getName());
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? sender : null);
        // The handler runs at once on the sending thread, whereas in Forge it runs later on the
        // receiving side's network thread.
        received.handler().accept(decoded, () -> context);
    }
}
