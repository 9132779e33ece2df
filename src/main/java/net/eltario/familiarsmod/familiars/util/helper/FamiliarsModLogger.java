/*
 * Central logging for the mod: one shared SLF4J logger, an info pass-through, and an error method
 * that logs at most once per key string for as long as the JVM runs. The nested classes hold only
 * string constants meant to be used as those keys. A caller passes one as the first argument of
 * logErrorOnce, so a failure that repeats, for instance once per tick, produces a single stack
 * trace. Keys are compared by string value, so any two constants with equal strings would share
 * one slot.
 */
package net.eltario.familiarsmod.familiars.util.helper;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class FamiliarsModLogger {
    /**
     * Created once when the class loads and shared by every caller, so all messages go through
     * this single logger whichever class calls in.
     */
    private static final Logger FAM_LOG = LogUtils.getLogger();
    /**
     * Keys already logged. A concurrent key set lets several threads call logErrorOnce without a
     * lock. Nothing here ever removes an entry, so the set only grows and a key stays suppressed
     * until the JVM restarts.
     */
    private static final Set<String> loggedErrors = ConcurrentHashMap.newKeySet();

    // Method to log an error only once based on the key
    public static void logErrorOnce(String key, String message, Throwable t) {
        // Set.add is atomic on this concurrent set, so when two threads race with the same key
        // exactly one sees true and logs. Only the key decides: a later call with the same key but
        // a different message or throwable is dropped silently. For example, the first
        // 'ability.tick.failed' error is logged and every later one is not. The key itself never
        // appears in the output, which contains only the message and throwable. A null key makes
        // add throw NullPointerException, because concurrent sets reject null.
        if (loggedErrors.add(key)) { // add returns true if the key was not already present
            FAM_LOG.error(message, t);
        }
    }

    // Method to log general information
    public static void logInfo(String message) {
        // Logged at INFO with no arguments and no deduplication, so every call produces an entry.
        // RegistrationPrinter sends its multi-line summary through here.
        FAM_LOG.info(message);
    }

    /**
     * Keys prefixed 'ability.'. Each value is one dedup slot for logErrorOnce. A constant reused
     * at several call sites logs only the first failure among all of those sites, so a new site
     * whose errors must show up independently needs its own constant and string.
     */
    public static class AbilityErrorKeys {
        public static final String ABILITY_REGISTRATION = "ability.registration.failed";
        public static final String ABILITY_DUPLICATE = "ability.registration.duplicate";
        public static final String ABILITY_NULL = "ability.registration.null";
        public static final String DEPENDENCY_REGISTRATION = "ability.dependency.registration";
        public static final String ABILITY_APPLICATION = "ability.application.failed";
        public static final String ABILITY_LINKED = "ability.linked.failed";
        public static final String TICK_ABILITY = "ability.tick.failed";
        public static final String POTION_TRACKING = "ability.potion.tracking";
        public static final String HOTKEY_ABILITY = "ability.hotkey.failed";
        public static final String ULTIMATE_ABILITY = "ability.ultimate.failed";
        public static final String CUSTOM_ABILITY = "ability.custom.failed";
        public static final String ABILITY_ACTIVATION = "ability.activation.failed";
        public static final String SLOT_PROCESSING = "ability.slot.failed";
        public static final String STATUS_CHECK = "ability.status.check.failed";
        public static final String EFFECT_REMOVAL = "ability.effect.removal.failed";
        public static final String ABILITY_REMOVAL = "ability.removal.failed";
        public static final String ABILITY_CHANGES = "ability.changes.failed";
        public static final String CLEANUP = "ability.cleanup.failed";
        public static final String UTILITY = "ability.utility.failed";
        public static final String GETTER_SETTER = "ability.access.failed";
        public static final String METADATA_NOT_FOUND = "ability.metadata.notfound";
        public static final String POTION_EFFECT = "ability.potion.failed";
        public static final String METHOD_INVOCATION = "ability.method.invocation";
    }

    /**
     * Keys prefixed 'quest.'. The other quest-related classes below use longer prefixes such as
     * 'questconstructor.', 'questregistry.' and 'questprogresstracker.', so these values never
     * equal theirs and suppress only their own repeats.
     */
    public static class QuestErrorKeys {
        public static final String QUEST_REGISTRATION = "quest.registration.failed";
        public static final String ABILITY_SLOT_LANG = "quest.slot.lang.failed";
        public static final String QUEST_STATUS = "quest.status.failed";
        public static final String QUEST_COMPLETION = "quest.completion.failed";
        public static final String QUEST_GETTER = "quest.getter.failed";
        public static final String QUEST_CLEANUP = "quest.cleanup.failed";
    }

    /**
     * Keys prefixed 'abilityslot.'. STATUS_CHECK_FAILED here is 'abilityslot.status.check.failed',
     * which differs from AbilityErrorKeys.STATUS_CHECK and
     * FamiliarUnlockErrorKeys.STATUS_CHECK_FAILED, so a slot status failure does not hide the
     * other two kinds.
     */
    public static class AbilitySlotErrorKeys {
        public static final String REGISTER_REQUIREMENT_FAILED = "abilityslot.requirement.registration.failed";
        public static final String STATUS_CHECK_FAILED = "abilityslot.status.check.failed";
        public static final String APPLY_UNLOCK_FAILED = "abilityslot.apply.unlock.failed";
        public static final String UNLOCK_SLOT_FAILED = "abilityslot.unlock.slot.failed";
        public static final String SYNC_UNLOCKS_FAILED = "abilityslot.sync.unlocks.failed";
        public static final String SYNC_QUEST_METADATA_FAILED = "abilityslot.sync.quest.metadata.failed";
        public static final String SYNC_UNLOCK_DATA_FAILED = "abilityslot.sync.unlock.data.failed";
        public static final String GETTER_SETTER_FAILED = "abilityslot.getter.setter.failed";
        public static final String CLEANUP_FAILED = "abilityslot.cleanup.failed";
    }

    /**
     * Keys prefixed 'familiarunlock.'. Some strings reorder the words of their constant name, for
     * example REGISTER_REQUIREMENTS_FAILED maps to 'requirements.registration'. Because the key
     * never reaches the log output, changing a value only alters which errors are merged, not what
     * is printed.
     */
    public static class FamiliarUnlockErrorKeys {
        public static final String REGISTER_REQUIREMENTS_FAILED = "familiarunlock.requirements.registration.failed";
        public static final String REGISTER_ABILITY_SLOT_QUEST_FAILED = "familiarunlock.abilityslot.quest.registration.failed";
        public static final String UNLOCK_FAMILIAR_FAILED = "familiarunlock.unlock.familiar.failed";
        public static final String UNLOCK_FAMILIAR_CLIENT_FAILED = "familiarunlock.unlock.familiar.client.failed";
        public static final String ASSIGN_UNLOCK_STATE_FAILED = "familiarunlock.assign.unlock.state.failed";
        public static final String STATUS_CHECK_FAILED = "familiarunlock.status.check.failed";
        public static final String CLEAR_ALL_DATA_FAILED = "familiarunlock.clear.all.data.failed";
        public static final String GETTER_PLAYER_FAILED = "familiarunlock.getter.player.failed";
        public static final String GET_UNLOCK_REQUIREMENT_FAILED = "familiarunlock.get.unlock.requirement.failed";
        public static final String GET_FAMILIARS_WITH_QUEST_FAILED = "familiarunlock.get.familiars.with.quest.failed";
    }

    /**
     * Keys prefixed 'questconstructor.'. Each value is its constant name lower-cased with the
     * underscores dropped, for example CONSTRUCT_KILL_QUEST_FAILED becomes
     * 'questconstructor.constructkillquest.failed'. Kill, breed, smelt, craft, hunt and timed
     * construction therefore each suppress only their own repeats.
     */
    public static class QuestConstructorErrorKeys {
        public static final String SET_SERVER_FAILED = "questconstructor.setserver.failed";
        public static final String NO_COMPLETION_TRACKER_FAILED = "questconstructor.nocompletiontracker.failed";
        public static final String MANUAL_COMPLETION_TRACKER_FAILED = "questconstructor.manualcompletiontracker.failed";
        public static final String IS_QUEST_COMPLETED_ALREADY_FAILED = "questconstructor.isquestcompletedalready.failed";
        public static final String AUTO_COMPLETION_TRACKER_FAILED = "questconstructor.autocompletiontracker.failed";
        public static final String CONSTRUCT_KILL_QUEST_FAILED = "questconstructor.constructkillquest.failed";
        public static final String CONSTRUCT_BREED_QUEST_FAILED = "questconstructor.constructbreedquest.failed";
        public static final String CONSTRUCT_SMELT_QUEST_FAILED = "questconstructor.constructsmeltquest.failed";
        public static final String CONSTRUCT_CRAFT_QUEST_FAILED = "questconstructor.constructcraftquest.failed";
        public static final String CONSTRUCT_HUNT_QUEST_FAILED = "questconstructor.constructhuntquest.failed";
        public static final String CONSTRUCT_TIMED_QUEST_FAILED = "questconstructor.constructtimedquest.failed";
        public static final String ZDNU_ITEM_QUEST_HANDLER_FAILED = "questconstructor.zdnuitemquesthandler.failed";
        public static final String COMPLETE_QUEST_FAILED = "questconstructor.completequest.failed";
        public static final String RESET_QUEST_PROGRESS_FAILED = "questconstructor.resetquestprogress.failed";
        public static final String GET_QUEST_PROGRESS_FOR_ACTIONS_FAILED = "questconstructor.getquestprogressforactions.failed";
        public static final String PROCESS_MOVEMENT_QUEST_FAILED = "questconstructor.processmovementquest.failed";
    }

    /**
     * Only two keys, prefixed 'json.'. Once one is used, every later failure reported under the
     * same key is dropped, whatever its message says.
     */
    public static class JsonErrorKeys {
        public static final String READ_JSON_FAILED = "json.read.failed";
        public static final String PROCESS_FAMILIAR_FAILED = "json.process.familiar.failed";
    }

    /**
     * Keys prefixed 'saveload.'. They come in SERIALIZE_/DESERIALIZE_ pairs for player data,
     * unlocked familiars, ability slots, cooldowns, quest progress and completed quests, plus
     * separate load, save, read and write keys. Each direction has its own string, so a save
     * failure does not hide a later load failure of the same data.
     */
    public static class SaveLoadErrorKeys {
        public static final String LOAD_PLAYER_DATA_FAILED = "saveload.loadplayerdata.failed";
        public static final String SAVE_PLAYER_DATA_FAILED = "saveload.saveplayerdata.failed";
        public static final String SERIALIZE_PLAYER_DATA_FAILED = "saveload.serializeplayerdata.failed";
        public static final String SERIALIZE_UNLOCKED_FAMILIARS_FAILED = "saveload.serializeunlockedfamiliars.failed";
        public static final String SERIALIZE_ABILITY_SLOTS_FAILED = "saveload.serializeabilityslots.failed";
        public static final String SERIALIZE_COOLDOWNS_FAILED = "saveload.serializecooldowns.failed";
        public static final String SERIALIZE_QUEST_PROGRESS_FAILED = "saveload.serializequestprogress.failed";
        public static final String SERIALIZE_COMPLETED_QUESTS_FAILED = "saveload.serializecompletedquests.failed";
        public static final String DESERIALIZE_PLAYER_DATA_FAILED = "saveload.deserializeplayerdata.failed";
        public static final String DESERIALIZE_UNLOCKED_FAMILIARS_FAILED = "saveload.deserializeunlockedfamiliars.failed";
        public static final String DESERIALIZE_ABILITY_SLOTS_FAILED = "saveload.deserializeabilityslots.failed";
        public static final String DESERIALIZE_COOLDOWNS_FAILED = "saveload.deserializecooldowns.failed";
        public static final String DESERIALIZE_QUEST_PROGRESS_FAILED = "saveload.deserializequestprogress.failed";
        public static final String DESERIALIZE_COMPLETED_QUESTS_FAILED = "saveload.deserializecompletedquests.failed";
        public static final String READ_PLAYER_DATA_FAILED = "saveload.readplayerdata.failed";
        public static final String WRITE_PLAYER_DATA_FAILED = "saveload.writeplayerdata.failed";
    }

    /**
     * Keys prefixed 'familiarapi.'. Unlike most classes here, four of the five values end in a
     * condition word such as 'noskins', 'null', 'globaldata' or 'playerdata' rather than
     * '.failed'.
     */
    public static class FamiliarAPIErrorKeys {
        public static final String REGISTER_FAMILIAR_FAILED = "familiarapi.register.failed";
        public static final String GET_CURRENT_SKIN_NO_SKINS = "familiarapi.getcurrentskin.noskins";
        public static final String UNLOCK_FAMILIAR_DATA_NULL = "familiarapi.unlock.familiar.data.null";
        public static final String MISSING_GLOBAL_DATA = "familiarapi.missing.globaldata";
        public static final String CLEAR_PLAYER_DATA = "familiarapi.clear.playerdata";
    }

    /**
     * Holds two prefixes in one class: 'abilityregistry.' for the first three keys and
     * 'questregistry.' for the last three. Ability and quest registration failures are therefore
     * deduplicated separately even though they share this class.
     */
    public static class AbilityOrQuestRegistrationErrorKeys {
        public static final String ON_REGISTER_ABILITIES_FAILED = "abilityregistry.onregisterabilities.failed";
        public static final String REGISTER_ABILITY_CLASS_FAILED = "abilityregistry.registerabilityclass.failed";
        public static final String GET_REGISTERED_ABILITY_CLASSES_FAILED = "abilityregistry.getregisteredabilityclasses.failed";

        public static final String ON_REGISTER_QUESTS_FAILED = "questregistry.onregisterquests.failed";
        public static final String REGISTER_QUEST_CLASS_FAILED = "questregistry.registerquestclass.failed";
        public static final String GET_REGISTERED_QUEST_CLASSES_FAILED = "questregistry.getregisteredquestclasses.failed";
    }

    /**
     * Keys prefixed 'questprogresstracker.'. The strings follow the constant names word for word,
     * for example CLEAR_ALL_PROGRESS_FOR_PLAYER_FAILED becomes
     * 'questprogresstracker.clearallprogressforplayer.failed'.
     */
    public static class QuestProgressTrackerErrorKeys {
        public static final String UPDATE_PROGRESS_FAILED = "questprogresstracker.updateprogress.failed";
        public static final String UPDATE_QUEST_PROGRESS_FAILED = "questprogresstracker.updatequestprogress.failed";
        public static final String CLEAR_ALL_PROGRESS_FAILED = "questprogresstracker.clearallprogress.failed";
        public static final String CLEAR_PROGRESS_FOR_QUEST_FAILED = "questprogresstracker.clearprogressforquest.failed";
        public static final String CLEAR_ALL_PROGRESS_FOR_PLAYER_FAILED = "questprogresstracker.clearallprogressforplayer.failed";
        public static final String GET_CURRENT_PROGRESS_FAILED = "questprogresstracker.getcurrentprogress.failed";
        public static final String GET_QUEST_PROGRESS_FOR_PLAYER_SAVE_FAILED = "questprogresstracker.getquestprogressforplayersave.failed";
    }

    /**
     * Keys prefixed 'familiareventhandler.', with shortened suffixes that differ from the constant
     * names. For example, REMOVE_FAMILIARS_BY_OWNER_FAILED is 'removebyowner.failed', which is
     * distinct from REMOVE_FAMILIAR_FAILED's 'remove.failed'.
     */
    public static class FamiliarEventHandlerErrorKeys {
        public static final String SPAWN_FAMILIAR_FAILED = "familiareventhandler.spawn.failed";
        public static final String SETUP_FAMILIAR_ENTITY_FAILED = "familiareventhandler.setup.failed";
        public static final String SWITCH_FAMILIAR_FAILED = "familiareventhandler.switch.failed";
        public static final String REMOVE_FAMILIAR_FAILED = "familiareventhandler.remove.failed";
        public static final String REMOVE_FAMILIARS_BY_OWNER_FAILED = "familiareventhandler.removebyowner.failed";
        public static final String HANDLE_DIMENSION_CHANGE_FAILED = "familiareventhandler.dimensionchange.failed";
        public static final String QUEUE_OPERATION_FAILED = "familiareventhandler.queueoperation.failed";
        public static final String HAS_ACTIVE_FAMILIAR_FAILED = "familiareventhandler.hasactive.failed";
        public static final String GET_ACTIVE_FAMILIAR_ID_FAILED = "familiareventhandler.getactiveid.failed";
        public static final String GET_EQUIPPED_FAMILIAR_FAILED = "familiareventhandler.getequipped.failed";
        public static final String SET_ACTIVE_FAMILIAR_FAILED = "familiareventhandler.setactive.failed";
        public static final String UPDATE_SKIN_INDEX_FAILED = "familiareventhandler.updateskin.failed";
        public static final String CLEAR_ALL_ACTIVE_FAILED = "familiareventhandler.clearall.failed";
        public static final String ON_PLAYER_DISCONNECT_FAILED = "familiareventhandler.playerdisconnect.failed";
    }

    /**
     * Keys prefixed 'playereventhandler.'. Login and logout events use keys separate from the
     * registration of their handlers, so a handler-registration failure does not hide a later
     * login or logout failure.
     */
    public static class PlayerEventHandlerErrorKeys {
        public static final String LOGIN_FAILED = "playereventhandler.login.failed";
        public static final String LOGOUT_FAILED = "playereventhandler.logout.failed";
        public static final String DIMENSION_CHANGE_FAILED = "playereventhandler.dimensionchange.failed";
        public static final String DEATH_FAILED = "playereventhandler.death.failed";
        public static final String RESPAWN_FAILED = "playereventhandler.respawn.failed";
        public static final String WORLD_JOIN_FAILED = "playereventhandler.worldjoin.failed";
        public static final String REGISTER_LOGIN_HANDLER_FAILED = "playereventhandler.registerloginhandler.failed";
        public static final String REGISTER_LOGOUT_HANDLER_FAILED = "playereventhandler.registerlogouthandler.failed";
    }

    /**
     * Keys prefixed 'servereventhandler.'. Starting, stopping and command registration each have
     * their own key, so each is logged at most once per JVM run.
     */
    public static class ServerEventHandlerErrorKeys {
        public static final String SERVER_STOPPING_FAILED = "servereventhandler.serverstopping.failed";
        public static final String SERVER_STARTING_FAILED = "servereventhandler.serverstarting.failed";
        public static final String REGISTER_COMMANDS_FAILED = "servereventhandler.registercommands.failed";
    }
}
