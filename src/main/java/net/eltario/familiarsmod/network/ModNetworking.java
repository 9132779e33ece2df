/*
 * Owns the mod's single Forge SimpleChannel and assigns a numeric id to every packet type it
 * carries. The channel is built when the class loads, while register() must run before packets are
 * sent, because sending looks up the id registered for the packet's class. Ids come from a counter
 * in the listed order, so client and server must run the same registration list to agree on what
 * each id means. Each registration pairs an encoder, a decoder that rebuilds the packet from the
 * buffer, and a handler.
 */
package net.eltario.familiarsmod.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.eltario.familiarsmod.network.server.ability.HotkeyAbilityPacket;
import net.eltario.familiarsmod.network.server.ability.UltimateAbilityPacket;
import net.eltario.familiarsmod.network.server.ability.UnlockAbilitySlotPacket;
import net.eltario.familiarsmod.network.server.general.ClientToServerQuestProgressUpdatePacket;
import net.eltario.familiarsmod.network.server.general.FamiliarSelectPacket;
import net.eltario.familiarsmod.network.server.general.FamiliarSkinChangePacket;
import net.eltario.familiarsmod.network.server.general.FamiliarUnequipPacket;
import net.eltario.familiarsmod.network.server.general.ItemActivationPacket;
import net.eltario.familiarsmod.network.server.general.QuickSwapCyclePacket;
import net.eltario.familiarsmod.network.server.general.QuickSwapSetSlotPacket;
import net.eltario.familiarsmod.network.server.general.RefreshClientDataPacket;
import net.eltario.familiarsmod.network.server.general.SoundTogglePacket;
import net.eltario.familiarsmod.network.server.quest.QuestCompletionSyncPacket;
import net.eltario.familiarsmod.network.server.save.SavePlayerDataPacket;
import net.eltario.familiarsmod.network.server.save.SaveServerCustomizationsPacket;
import net.eltario.familiarsmod.network.server.sync.AbilityMetadataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.AbilitySlotXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.ActiveFamiliarSyncPacket;
import net.eltario.familiarsmod.network.server.sync.CooldownSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarDisableSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarUnlockSyncPacket;
import net.eltario.familiarsmod.network.server.sync.FamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestDataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestMetadataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuestProgressSyncPacket;
import net.eltario.familiarsmod.network.server.sync.QuickSwapSlotSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarDataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.RequestFamiliarXpSyncPacket;
import net.eltario.familiarsmod.network.server.sync.SyncAbilitySlotStatePacket;
import net.eltario.familiarsmod.network.server.sync.SyncAbilityUnlocksPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarAbilitiesPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarAbilitySettingsPacket;
import net.eltario.familiarsmod.network.server.sync.SyncFamiliarUnlockStatePacket;
import net.eltario.familiarsmod.network.server.sync.SyncPlayerFamiliarDataPacket;

public class ModNetworking {
    /**
     * Both sides compare against this exact string, so a client and a server with different values
     * refuse each other's channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Takes a version supplier plus two equality checks. The first check decides which server
     * versions a client accepts, and the second decides which client versions a server accepts.
     * Any string other than "1" fails both.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("familiarsmod", "network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Must run on both client and server so both build the same id table. Resulting ids include
     * FamiliarSelectPacket 0, QuickSwapCyclePacket 15, HotkeyAbilityPacket 31,
     * UltimateAbilityPacket 32 and ClientToServerQuestProgressUpdatePacket 33, for 34 ids in all.
     */
    public static void register() {
        // Post-increment hands the current value to each call and then advances it, so ids start
        // at 0 with no gaps. Inserting or reordering a line renumbers every packet after it.
        int index = 0;
        // The encoder writes the packet's fields into the buffer, and the decoder has to read them
        // back in the order they were written, or later fields come out wrong.
        INSTANCE.registerMessage(index++, FamiliarSelectPacket.class, FamiliarSelectPacket::encode, FamiliarSelectPacket::decode, FamiliarSelectPacket::handle);
        INSTANCE.registerMessage(index++, FamiliarSkinChangePacket.class, FamiliarSkinChangePacket::encode, FamiliarSkinChangePacket::decode, FamiliarSkinChangePacket::handle);
        // Here a constructor reference serves as decoder and toBytes as encoder. The channel only
        // needs a function from buffer to packet, so either form works.
        INSTANCE.registerMessage(index++, FamiliarUnequipPacket.class, FamiliarUnequipPacket::toBytes, FamiliarUnequipPacket::new, FamiliarUnequipPacket::handle);
        INSTANCE.registerMessage(index++, ActiveFamiliarSyncPacket.class, ActiveFamiliarSyncPacket::encode, ActiveFamiliarSyncPacket::decode, ActiveFamiliarSyncPacket::handle);
        INSTANCE.registerMessage(index++, SavePlayerDataPacket.class, SavePlayerDataPacket::encode, SavePlayerDataPacket::decode, SavePlayerDataPacket::handle);
        INSTANCE.registerMessage(index++, SyncPlayerFamiliarDataPacket.class, SyncPlayerFamiliarDataPacket::encode, SyncPlayerFamiliarDataPacket::decode, SyncPlayerFamiliarDataPacket::handle);
        INSTANCE.registerMessage(index++, FamiliarUnlockSyncPacket.class, FamiliarUnlockSyncPacket::encode, FamiliarUnlockSyncPacket::decode, FamiliarUnlockSyncPacket::handle);
        // UnlockAbilitySlotPacket likewise decodes through its buffer-taking constructor.
        INSTANCE.registerMessage(index++, UnlockAbilitySlotPacket.class, UnlockAbilitySlotPacket::encode, UnlockAbilitySlotPacket::new, UnlockAbilitySlotPacket::handle);
        INSTANCE.registerMessage(index++, SyncAbilityUnlocksPacket.class, SyncAbilityUnlocksPacket::encode, SyncAbilityUnlocksPacket::decode, SyncAbilityUnlocksPacket::handle);
        INSTANCE.registerMessage(index++, SyncFamiliarAbilitiesPacket.class, SyncFamiliarAbilitiesPacket::encode, SyncFamiliarAbilitiesPacket::decode, SyncFamiliarAbilitiesPacket::handle);
        INSTANCE.registerMessage(index++, QuestCompletionSyncPacket.class, QuestCompletionSyncPacket::encode, QuestCompletionSyncPacket::decode, QuestCompletionSyncPacket::handle);
        // Passing Optional.of(PLAY_TO_CLIENT) limits this message to server-to-client, and Forge
        // drops it if it arrives in the other direction. Registrations without this argument set
        // no direction, so nothing here stops them being received on either side.
        INSTANCE.registerMessage(index++, QuestProgressSyncPacket.class, QuestProgressSyncPacket::encode, QuestProgressSyncPacket::new, QuestProgressSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Also limited to server-to-client, like the quest progress packet above.
        INSTANCE.registerMessage(index++, QuestDataSyncPacket.class, QuestDataSyncPacket::encode, QuestDataSyncPacket::decode, QuestDataSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(index++, QuestMetadataSyncPacket.class, QuestMetadataSyncPacket::encode, QuestMetadataSyncPacket::decode, QuestMetadataSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(index++, AbilityMetadataSyncPacket.class, AbilityMetadataSyncPacket::encode, AbilityMetadataSyncPacket::decode, AbilityMetadataSyncPacket::handle);
        // Sent by ClientKeyInputHandler on a quick-swap key press. Its boolean is true for the
        // next key and false for the previous key.
        INSTANCE.registerMessage(index++, QuickSwapCyclePacket.class, QuickSwapCyclePacket::encode, QuickSwapCyclePacket::decode, QuickSwapCyclePacket::handle);
        INSTANCE.registerMessage(index++, QuickSwapSetSlotPacket.class, QuickSwapSetSlotPacket::encode, QuickSwapSetSlotPacket::decode, QuickSwapSetSlotPacket::handle);
        // Server-to-client only, like the three quest sync packets above.
        INSTANCE.registerMessage(index++, QuickSwapSlotSyncPacket.class, QuickSwapSlotSyncPacket::encode, QuickSwapSlotSyncPacket::decode, QuickSwapSlotSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(index++, FamiliarDisableSyncPacket.class, FamiliarDisableSyncPacket::encode, FamiliarDisableSyncPacket::decode, FamiliarDisableSyncPacket::handle);
        INSTANCE.registerMessage(index++, AbilitySlotXpSyncPacket.class, AbilitySlotXpSyncPacket::encode, AbilitySlotXpSyncPacket::decode, AbilitySlotXpSyncPacket::handle);
        INSTANCE.registerMessage(index++, FamiliarXpSyncPacket.class, FamiliarXpSyncPacket::encode, FamiliarXpSyncPacket::decode, FamiliarXpSyncPacket::handle);
        INSTANCE.registerMessage(index++, RequestFamiliarXpSyncPacket.class, RequestFamiliarXpSyncPacket::encode, RequestFamiliarXpSyncPacket::decode, RequestFamiliarXpSyncPacket::handle);
        INSTANCE.registerMessage(index++, RequestFamiliarDataSyncPacket.class, RequestFamiliarDataSyncPacket::encode, RequestFamiliarDataSyncPacket::decode, RequestFamiliarDataSyncPacket::handle);
        INSTANCE.registerMessage(index++, SaveServerCustomizationsPacket.class, SaveServerCustomizationsPacket::encode, SaveServerCustomizationsPacket::decode, SaveServerCustomizationsPacket::handle);
        INSTANCE.registerMessage(index++, RefreshClientDataPacket.class, RefreshClientDataPacket::encode, RefreshClientDataPacket::decode, RefreshClientDataPacket::handle);
        INSTANCE.registerMessage(index++, SyncFamiliarUnlockStatePacket.class, SyncFamiliarUnlockStatePacket::encode, SyncFamiliarUnlockStatePacket::decode, SyncFamiliarUnlockStatePacket::handle);
        INSTANCE.registerMessage(index++, SyncAbilitySlotStatePacket.class, SyncAbilitySlotStatePacket::encode, SyncAbilitySlotStatePacket::decode, SyncAbilitySlotStatePacket::handle);
        INSTANCE.registerMessage(index++, SyncFamiliarAbilitySettingsPacket.class, SyncFamiliarAbilitySettingsPacket::encode, SyncFamiliarAbilitySettingsPacket::decode, SyncFamiliarAbilitySettingsPacket::handle);
        INSTANCE.registerMessage(index++, SoundTogglePacket.class, SoundTogglePacket::encode, SoundTogglePacket::decode, SoundTogglePacket::handle);
        INSTANCE.registerMessage(index++, ItemActivationPacket.class, ItemActivationPacket::encode, ItemActivationPacket::new, ItemActivationPacket::handle);
        INSTANCE.registerMessage(index++, CooldownSyncPacket.class, CooldownSyncPacket::encode, CooldownSyncPacket::decode, CooldownSyncPacket::handle);
        // Sent by ClientKeyInputHandler with the active familiar id when the hotkey goes down.
        INSTANCE.registerMessage(index++, HotkeyAbilityPacket.class, HotkeyAbilityPacket::encode, HotkeyAbilityPacket::decode, HotkeyAbilityPacket::handle);
        // Carries the familiar id and the key state. It is sent once on press and once on release,
        // so its handler sees both edges.
        INSTANCE.registerMessage(index++, UltimateAbilityPacket.class, UltimateAbilityPacket::encode, UltimateAbilityPacket::new, UltimateAbilityPacket::handle);
        // Last entry, id 33. A packet appended after it gets 34 and leaves all existing ids
        // unchanged.
        INSTANCE.registerMessage(index++, ClientToServerQuestProgressUpdatePacket.class, ClientToServerQuestProgressUpdatePacket::encode, ClientToServerQuestProgressUpdatePacket::decode, ClientToServerQuestProgressUpdatePacket::handle);
    }
}
