/*
 * Handles unlocking one ability slot of a familiar, and the same class carries both the request
 * and the reply. The three-argument constructor looks up the slot's unlock requirement on
 * whichever side builds the packet and fills questId from it. On the server, handle asks
 * AbilitySlotUnlockManager to unlock the slot. If the slot is then unlocked, the server completes
 * the slot's quest and sends a freshly built packet back. On the client, that reply records the
 * unlock and the quest and refreshes an open FamiliarsMenu.
 */
package net.eltario.familiarsmod.network.server.ability;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenu;

public class UnlockAbilitySlotPacket {
    private final UUID playerId;
    private final ResourceLocation familiarId;
    private final int slotIndex;
    /**
     * This is null when the slot has no unlock requirement. encode writes a presence flag before
     * it, so a reader knows whether a string follows.
     */
    private final String questId;

    public UnlockAbilitySlotPacket(UUID playerId, ResourceLocation familiarId, int slotIndex) {
        this.playerId = playerId;
        this.familiarId = familiarId;
        this.slotIndex = slotIndex;
        // Slot ids count from 1 while slotIndex counts from 0. For familiar ns:wolf with slotIndex
        // 0, the requirement key is ns:wolf_slot1.
        ResourceLocation slotId = new ResourceLocation(familiarId.m_135827_(), familiarId.m_135815_() + "_slot" + (slotIndex + 1));
        AbilitySlotUnlockManager.UnlockRequirement req = AbilitySlotUnlockManager.getInstance().getAbilityUnlockRequirement(playerId, slotId);
        this.questId = req != null ? req.questId : null;
    }
    /**
     * Fields are read in the order encode writes them: UUID, familiar id and slot index, then the
     * quest flag, and the quest string only when the flag is true.
     */
    public UnlockAbilitySlotPacket(FriendlyByteBuf buf) {
        this.playerId = buf.m_130259_();
        this.familiarId = buf.m_130281_();
        this.slotIndex = buf.readInt();
        boolean hasQuestId = buf.readBoolean();
        this.questId = hasQuestId ? buf.m_130277_() : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(playerId); // UUID
        buf.m_130085_(familiarId);
        buf.writeInt(slotIndex);
        buf.writeBoolean(questId != null);
        if (questId != null) buf.m_130070_(questId);
    }

    public static UnlockAbilitySlotPacket decode(FriendlyByteBuf buf) {
        return new UnlockAbilitySlotPacket(buf.m_130259_(), buf.m_130281_(), buf.readInt());
    }

    public static void handle(UnlockAbilitySlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // One handler serves both directions, so the reception side decides whether this is
            // the unlock request or the server's reply.
            if (ctx.get().getDirection().getReceptionSide().isServer()) {
                ServerPlayer player = ctx.get().getSender();
                // The UUID inside the packet must equal the sending connection's player, so a
                // request that names a different player changes nothing.
                if (player != null && player.m_142081_().equals(msg.playerId)) {
                    // Unlock the ability slot
                    AbilitySlotUnlockManager.getInstance().unlockAbilitySlot(player, msg.familiarId, msg.slotIndex);
                    // Nothing more unless the slot is unlocked now (the server checks its requirements)
                    if (!AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(msg.playerId, msg.familiarId, msg.slotIndex)) {
                        return;
                    }
                    // Complete the slot's own quest, as the server holds it, if it has one
                    UnlockAbilitySlotPacket reply = new UnlockAbilitySlotPacket(msg.playerId, msg.familiarId, msg.slotIndex);
                    // The reply is constructed on the server, so its questId comes from the
                    // server's own requirement lookup, not from the incoming packet.
                    if (reply.questId != null) {
                        QuestActionManager.getInstance().markQuestAsCompleted(msg.playerId, reply.questId, msg.familiarId);
                    }
                    // Sync to client
                    ModNetworking.INSTANCE.sendTo(reply, player.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
            } else {
                // CLIENT
                if (Minecraft.m_91087_().f_91074_ != null &&
                        Minecraft.m_91087_().f_91074_.m_142081_().equals(msg.playerId)) {
                    // The client sets the flag directly, with no requirement check. In this
                    // handler the server sends the reply only after isAbilitySlotUnlocked has
                    // returned true.
                    AbilitySlotUnlockManager.getInstance().setAbilityUnlocked(msg.playerId, msg.familiarId, msg.slotIndex, true);
                    // Complete the quest if a questId is present
                    if (msg.questId != null) {
                        QuestActionManager.getInstance().markQuestAsCompleted(msg.playerId, msg.questId, msg.familiarId);
                    }
                    // Refresh UI if needed
                    Screen screen = Minecraft.m_91087_().f_91080_;
                    // The refresh happens only while the familiars menu is the open screen. Any
                    // other screen, or no screen, is left alone.
                    if (screen instanceof FamiliarsMenu) {
                        ((FamiliarsMenu) screen).refreshXpButtons();
                        ((FamiliarsMenu) screen).updateLayout();
                    }
                }
            }
        });
        // The packet is marked handled at once, and the queued work runs afterwards on the main
        // thread.
        ctx.get().setPacketHandled(true);
    }
}
