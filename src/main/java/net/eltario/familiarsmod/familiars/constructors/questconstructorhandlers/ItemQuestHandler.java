/*
 * Tracks item-collection quests and re-checks them for each player on a throttled schedule.
 * initialize scans every class returned by QuestRegistry once. For each static method tagged with
 * an itemQuest category and a QuestProgress annotation, it stores the returned item set, target
 * count and colour under the method's name. On each end-phase player tick, at most once per
 * TICK_INTERVAL game ticks per player, the handler fingerprints the inventory. Each registered
 * quest that gates a still-locked familiar, or one of the active familiar's ability slots, goes to
 * QuestConstructors when it has not yet been started for that player or the fingerprint changed.
 * Per-player timing, fingerprint and started-quest state live in static maps that clearQuestData
 * empties.
 */
package net.eltario.familiarsmod.familiars.constructors.questconstructorhandlers;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.api.QuestRegistry;
import net.eltario.familiarsmod.familiars.constructors.QuestConstructors;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.QuestProgressTracker;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsmod.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;

@Mod.EventBusSubscriber(modid = "familiarsmod")
public class ItemQuestHandler {

    /**
     * Keyed by the annotated method's name, which is also the quest id matched against unlock
     * requirements; filled by initialize and only read afterwards.
     */
    private static final Map<String, ItemQuestData> itemQuests = new HashMap<>();
    /**
     * World game time of the last tick that passed the throttle, per player.
     */
    private static final Map<UUID, Long> lastTickTime = new HashMap<>();
    /**
     * Per-player set of quest keys already handed to QuestConstructors: the plain quest name for
     * familiar unlocks, and the name plus a slot suffix for ability slots. A key stays until
     * clearQuestData runs, so later calls for it happen only when the inventory changes.
     */
    private static final Map<UUID, Set<String>> initializedQuests = new HashMap<>();
    /**
     * Last inventory fingerprint per player; a missing entry is read as -1.
     */
    private static final Map<UUID, Integer> lastInventoryHash = new HashMap<>();
    /**
     * Minimum gap in game ticks between two evaluations of the same player.
     */
    private static final long TICK_INTERVAL = 20;

    /**
     * Set before the scan loop, so a failure part-way through still leaves it true and the scan is
     * not retried.
     */
    private static boolean isInitialized = false;

    /**
     * targetItems is whatever set the quest method returned, targetCount comes from
     * QuestProgress.targetInt and color from QuestCategory.titleColor.
     */
    private record ItemQuestData(Set<Item> targetItems, int targetCount, int color) {}

    public static void initialize() {
        try {
            if (isInitialized) {
                return;
            }

            isInitialized = true;

            for (Class<?> questClass : QuestRegistry.getRegisteredQuestClasses()) {
                processQuestClass(questClass);
            }

            FamiliarsModLogger.logInfo("ItemQuestHandler initialization complete");
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.initialize", "Unexpected error during initialization", e);
        }
    }

    private static void processQuestClass(Class<?> questClass) {
        try {
            for (Method method : questClass.getDeclaredMethods()) {
                QuestCategory category = method.getAnnotation(QuestCategory.class);
                QuestProgress progress = method.getAnnotation(QuestProgress.class);

                // Both annotations are required and the category value must be exactly itemQuest;
                // other annotated methods are ignored.
                if (category != null && progress != null && "itemQuest".equals(category.value())) {
                    try {
                        // Allows non-public quest methods to be invoked.
                        method.setAccessible(true);
                        @SuppressWarnings("unchecked")
                        Set<Item> targetItems = (Set<Item>) method.invoke(null);
                        String questName = method.getName();
                        // A later method with the same name, even from another class, replaces the
                        // earlier entry.
                        itemQuests.put(questName, new ItemQuestData(targetItems, progress.targetInt(), category.titleColor()));
                    } catch (Exception e) {
                        FamiliarsModLogger.logErrorOnce("ItemQuestHandler.processQuestClass." + method.getName(),
                                "Failed to register item quest: " + method.getName(), e);
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.processQuestClass.unexpected",
                    "Unexpected error while processing quest class: " + questClass.getName(), e);
        }
    }

    private static int calculateInventoryHash(Player player) {
        try {
            // Sums a hash of item and count for each stack in f_35974_, with stacks for which
            // m_41619_ is true adding 0. Addition ignores order, so moving a stack to another slot
            // leaves the sum unchanged, while changing an item or a count usually changes it.
            return player.m_150109_().f_35974_.stream()
                    .mapToInt(stack -> stack.m_41619_() ? 0 : Objects.hash(stack.m_41720_(), stack.m_41613_()))
                    .sum();
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.calculateInventoryHash.unexpected",
                    "Unexpected error calculating inventory hash", e);
            // Failure returns -1, the same value hasInventoryChanged assumes for a player it has
            // not seen.
            return -1;
        }
    }

    private static boolean hasInventoryChanged(Player player) {
        try {
            UUID playerId = player.m_142081_();
            int currentHash = calculateInventoryHash(player);
            // The first call for a player compares against -1, so it reports a change unless the
            // sum itself happens to be -1.
            int previousHash = lastInventoryHash.getOrDefault(playerId, -1);
            // Stored before returning so the next evaluation compares against this one's
            // fingerprint.
            lastInventoryHash.put(playerId, currentHash);
            return previousHash != currentHash;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.hasInventoryChanged.unexpected",
                    "Unexpected error in hasInventoryChanged", e);
            return false;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        try {
            // Only run on server and at end of player tick
            if (event.phase != TickEvent.Phase.END || event.player.f_19853_.f_46443_) {
                return;
            }

            Player player = event.player;
            UUID playerId = player.m_142081_();
            ResourceLocation activeFamiliar = FamiliarEventHandler.getActiveFamiliarId(player);
            // Game time of the player's level, measured against the last stored time below.
            long currentTick = player.f_19853_.m_46467_();

            // Check if enough ticks have passed
            if (lastTickTime.containsKey(playerId) &&
                    currentTick - lastTickTime.get(playerId) < TICK_INTERVAL) {
                return;
            }

            // The first tick seen for a player always passes. After that the gap is measured from
            // the last evaluation, not the last tick. Example: evaluated at 100, ticks 101 to 119
            // return early and 120 evaluates and stores 120. The inventory fingerprint is then
            // taken once and shared by every quest in the loop.
            lastTickTime.put(playerId, currentTick);

            // Check if inventory has changed
            boolean inventoryChanged = hasInventoryChanged(player);

            // Process each quest
            for (Map.Entry<String, ItemQuestData> entry : itemQuests.entrySet()) {
                String questName = entry.getKey();
                ItemQuestData questData = entry.getValue();

                // Process both global familiar unlock quests and active slot quests
                boolean needsProcessing = false;

                // Check for global familiar unlock quests
                Set<ResourceLocation> unlockQuestFamiliars = FamiliarUnlockManager.getInstance()
                        .getFamiliarsWithQuest(playerId, questName);

                // Only the first still-locked familiar whose requirement names this quest triggers
                // processing. The break stops the scan, since processGlobalQuest keys its state by
                // quest name alone and would only repeat the work.
                for (ResourceLocation familiarId : unlockQuestFamiliars) {
                    if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(playerId, familiarId)) {
                        FamiliarUnlockManager.UnlockRequirement requirement =
                                FamiliarUnlockManager.getInstance().getUnlockRequirement(playerId, familiarId);

                        // Requires the requirement's quest id to equal this quest's name, on top
                        // of the manager's own lookup.
                        if (requirement != null && requirement.requiredQuestId.equals(questName)) {
                            processGlobalQuest(player, questName, questData, inventoryChanged);
                            needsProcessing = true;
                            break;
                        }
                    }
                }

                // Check for active familiar's ability slot quests - ONLY FOR ACTIVE FAMILIAR
                if (activeFamiliar != null) {
                    // Check if this quest is associated with an ability slot unlock
                    boolean isActiveSlotQuest = AbilitySlotUnlockManager.getInstance()
                            .isAbilitySlotQuestForFamiliar(playerId, activeFamiliar, questName);

                    // Independent of the familiar branch above, so a quest that gates both a
                    // familiar and an active slot is handed over by each branch in the same
                    // evaluation.
                    if (isActiveSlotQuest) {
                        processActiveSlotQuest(player, activeFamiliar, questName, questData, inventoryChanged);
                    }
                }

                // We're only processing currently active familiar's slot quests,
                // not those for other familiars regardless of unlock status
            }
        } catch (Exception e) {
            // Exceptions from the two process methods are caught inside them; anything caught here
            // after the time was stored makes the next attempt wait a full interval.
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.onPlayerTick.unexpected",
                    "Unexpected error in onPlayerTick", e);
        }
    }

    private static void processGlobalQuest(
            Player player,
            String questName,
            ItemQuestData questData,
            boolean inventoryChanged) {
        try {
            UUID playerId = player.m_142081_();
            // Creates the player's started-quest set on first use; processActiveSlotQuest shares
            // the same set.
            Set<String> initializedSet = initializedQuests.computeIfAbsent(playerId, k -> new HashSet<>());

            // Runs on first sight of the quest for this player or when the fingerprint changed;
            // otherwise it waits for the next inventory change.
            if (!initializedSet.contains(questName) || inventoryChanged) {
                QuestProgressTracker.getInstance();
                QuestMetadata metadata = QuestActionManager.getInstance().getQuestMetadata(questName);

                // Without metadata nothing is called and the quest stays unmarked, so it is
                // retried on every evaluation.
                if (metadata != null) {
                    QuestConstructors.zDoNotUse_ItemQuestHandlerConstructor(
                            player,
                            questData.targetItems(),
                            questName,
                            questData.targetCount(),
                            metadata.getCategoryAnnotation()
                    );
                    // Marked only after the call returns normally; an exception leaves it unmarked
                    // and logged.
                    initializedSet.add(questName);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.processGlobalQuest.unexpected." + questName,
                    "Unexpected error processing global quest: " + questName, e);
        }
    }

    private static void processActiveSlotQuest(
            Player player,
            ResourceLocation activeFamiliar,
            String questName,
            ItemQuestData questData,
            boolean inventoryChanged) {
        try {
            UUID playerId = player.m_142081_();
            Set<String> initializedSet = initializedQuests.computeIfAbsent(playerId, k -> new HashSet<>());

            // Check for each ability slot (1-3)
            for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
                // Create a resource location for the slot
                ResourceLocation slotId = new ResourceLocation(
                        activeFamiliar.m_135827_(),
                        activeFamiliar.m_135815_() + "_slot" + (slotIndex + 1)
                );

                // Check if this slot has a quest requirement matching our quest name
                AbilitySlotUnlockManager.UnlockRequirement requirement =
                        AbilitySlotUnlockManager.getInstance()
                                .getAbilityUnlockRequirement(playerId, slotId);

                // Slot ids follow the form JsonLoader registers: familiar ns:cat with index 0
                // gives ns:cat_slot1. Only slots whose requirement names this quest are processed.
                if (requirement != null && questName.equals(requirement.questId)) {
                    // This quest is for this ability slot - process it
                    String uniqueQuestKey = questName + "_slot" + slotIndex;

                    // The key uses the zero-based index, so the first slot's key is
                    // questName_slot0 although its id ends in _slot1. Each matching slot has its
                    // own key, so a quest gating two slots is handed over once per slot.
                    if (!initializedSet.contains(uniqueQuestKey) || inventoryChanged) {
                        QuestMetadata metadata = QuestActionManager.getInstance().getQuestMetadata(questName);

                        if (metadata != null) {
                            QuestConstructors.zDoNotUse_ItemQuestHandlerConstructor(
                                    player,
                                    questData.targetItems(),
                                    questName,
                                    questData.targetCount(),
                                    metadata.getCategoryAnnotation()
                            );
                            // Added only after metadata was found and the call returned normally.
                            initializedSet.add(uniqueQuestKey);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.processActiveSlotQuest.unexpected." + questName,
                    "Unexpected error processing active slot quest: " + questName, e);
        }
    }

    public static void clearQuestData() {
        try {
            // itemQuests and isInitialized are left alone, so registered quests survive. Every
            // player then looks new: the throttle passes, the fingerprint reads as changed and
            // each quest starts again.
            lastTickTime.clear();
            initializedQuests.clear();
            lastInventoryHash.clear();
            FamiliarsModLogger.logInfo("Cleared quest data");
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.clearQuestData.unexpected",
                    "Unexpected error clearing quest data", e);
        }
    }

    public static Set<Item> ALL_BLOCKS() {
        try {
            // Maps every entry of registry f_122824_ through Block::m_5456_, drops Items.f_41852_
            // and Items.f_42127_, and merges duplicates into one unmodifiable set.
            return Registry.f_122824_.m_123024_()
                    .map(Block::m_5456_)
                    .filter(i -> i != Items.f_41852_ && i != Items.f_42127_)
                    .collect(Collectors.toUnmodifiableSet());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.ALL_BLOCKS.unexpected",
                    "Unexpected error in ALL_BLOCKS", e);
            // Failure yields an empty set, and a quest returning it registers with no target
            // items.
            return Collections.emptySet();
        }
    }

    public static Set<Item> ALL_FLOWERS() {
        try {
            // Set.of throws on a duplicate element, and the catch below then returns an empty set
            // instead.
            return Set.of(
                    Items.f_41939_, Items.f_41940_, Items.f_41941_,
                    Items.f_41942_, Items.f_41943_, Items.f_41944_,
                    Items.f_41945_, Items.f_41946_, Items.f_41947_,
                    Items.f_41948_, Items.f_41949_, Items.f_41950_,
                    Items.f_41951_, Items.f_42206_, Items.f_42207_,
                    Items.f_42208_, Items.f_42209_
            );
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ItemQuestHandler.ALL_FLOWERS.unexpected",
                    "Unexpected error in ALL_FLOWERS", e);
            return Collections.emptySet();
        }
    }
}
