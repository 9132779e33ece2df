package net.eltario.familiarsmod.familiars.ability;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.eltario.familiarsmod.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsmod.familiars.unlock.AbilitySlotUnlockManager;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsmod.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsmod.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsmod.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsmod.familiars.util.interfaces.IAbilityAction;
import net.eltario.familiarsmod.network.ModNetworking;
import net.eltario.familiarsmod.network.server.sync.AbilityMetadataSyncPacket;
import net.eltario.familiarsmod.network.server.sync.CooldownSyncPacket;

public class AbilityActionManager
{
    // Single instance of AbilityActionManager
    private static final AbilityActionManager INSTANCE = new AbilityActionManager();

    // Public getter for the instance
    public static AbilityActionManager getInstance() { return INSTANCE; }

    // Registered ability actions by ability ID
    private static final Map<String, IAbilityAction> abilityMap = new ConcurrentHashMap<>();
    /**
     * Holds the reflected method for each annotated ability ID. Entries are replaced if a later
     * method has the same name.
     */
    private final Map<String, Method> registeredAbilities = new HashMap<>();
    /**
     * Keyed by familiar, then slot key to ability ID. Slot keys are turned into slot indices with
     * AbilitySlotIndex.getSlotIndex.
     */
    private Map<ResourceLocation, Map<String, String>> familiarAbilities = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, IAbilityAction>> activePlayerAbilities = new ConcurrentHashMap<>();
    /**
     * Abilities in this set are run by triggerTickAbility every tick while the player has an
     * active familiar.
     */
    private final Map<UUID, Set<String>> activeTickingAbilities = new ConcurrentHashMap<>();
    private final Map<UUID, List<String>> abilitiesToAdd = new ConcurrentHashMap<>();
    private final Map<UUID, List<String>> abilitiesToRemove = new ConcurrentHashMap<>();
    /**
     * Holds one entry per effect type and amplifier. removeAbilities strips these from the player
     * when abilities are removed.
     */
    private final Map<UUID, Set<MobEffectInstance>> appliedPotionEffects = new ConcurrentHashMap<>();
    /**
     * Values are absolute expiry ticks, not remaining durations.
     */
    private final Map<UUID, Map<String, Long>> abilityCooldowns = new ConcurrentHashMap<>();
    public static final Map<String, Long> clientCooldowns = new HashMap<>(); // Client-side cooldowns
    private final Map<String, AbilityMetadata> abilityMetadataMap = new HashMap<>(); // Metadata for all registered abilities
    private final Map<String, Set<String>> abilityDependencies = new ConcurrentHashMap<>(); // Normal Linked abilities
    private final Map<String, Set<String>> primedDependencies = new ConcurrentHashMap<>(); // Primed Linked abilities

    /**
     * Registers an ability and maps its ID to the corresponding action.
     * Duplicate registrations are rejected and logged.
     *
     * @param abilityId The unique identifier of the ability.
     * @param action    The functional implementation of the ability's behavior.
     */
    public static void registerAbility(String abilityId, IAbilityAction action)
    {
        try
        {
            // Rejected IDs are logged and ignored; nothing is thrown to the caller.
            if (abilityId == null || abilityId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null", 
                    "Attempted to register ability with null or empty ID", 
                    new IllegalArgumentException("abilityId cannot be null or empty"));
                return;
            }

            if (action == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null", 
                    String.format("Attempted to register null action for ability: %s", abilityId), 
                    new IllegalArgumentException("action cannot be null"));
                return;
            }

            // The first registration for an ID wins. Later ones are logged and dropped.
            if (abilityMap.containsKey(abilityId)) {
                FamiliarsModLogger.logErrorOnce("ability.registration.duplicate", 
                    String.format("Ability already registered with ID: %s", abilityId),
                    new IllegalStateException("Duplicate ability registration"));
                return;
            }

            abilityMap.put(abilityId, action);
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("ability.registration.failed", 
                String.format("Unexpected error registering ability: %s", abilityId), e);
        }
    }

    /**
     * Scans the given abilityClass for annotated methods and registers them dynamically.
     */
    public void registerAbilityFromClass(Class<?> abilityClass)
    {
        try
        {
            if (abilityClass == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to register abilities from null class",
                    new IllegalArgumentException("abilityClass cannot be null"));
                return;
            }

            for (Method method : abilityClass.getDeclaredMethods())
            {
                // Only methods carrying AbilityCategory are registered. AbilityFormat may be
                // absent and is then passed on as null.
                if (method.isAnnotationPresent(AbilityCategory.class))
                {
                    try
                    {
                        // The ability ID is the bare method name. Two annotated methods with the
                        // same name, even overloads or methods in different classes, map to the
                        // same ID.
                        String abilityId = method.getName();
                        AbilityCategory category = method.getAnnotation(AbilityCategory.class);
                        AbilityFormat format = method.getAnnotation(AbilityFormat.class);

                        // Metadata, the method and the links are recorded before registerAbility
                        // checks for duplicates. So a repeated method name replaces the metadata
                        // and adds its links, while the first registered action stays in
                        // abilityMap.
                        abilityMetadataMap.put(abilityId, new AbilityMetadata(abilityId, category, format, method));
                        registeredAbilities.put(abilityId, method);

                        // Handle dependencies separately
                        if (method.isAnnotationPresent(LinkedAbilities.class)) {
                            LinkedAbilities linkedAbilities = method.getAnnotation(LinkedAbilities.class);

                            // Handle normal dependent abilities
                            for (String dependentAbility : linkedAbilities.value()) {
                                if (dependentAbility != null && !dependentAbility.isEmpty()) {
                                    addAbilityDependency(abilityId, dependentAbility);
                                } else {
                                    FamiliarsModLogger.logErrorOnce("ability.dependency.registration",
                                        String.format("Null or empty dependent ability found for: %s", abilityId),
                                        new IllegalArgumentException("Dependent ability cannot be null or empty"));
                                }
                            }

                            // Handle primed abilities separately
                            for (String primedAbility : linkedAbilities.primed()) {
                                if (primedAbility != null && !primedAbility.isEmpty()) {
                                    // Primed links are kept apart from normal ones. They run when
                                    // the parent is applied or activated, and removeAbility
                                    // doesn't follow them.
                                    primedDependencies.computeIfAbsent(abilityId, k -> new HashSet<>()).add(primedAbility);
                                } else {
                                    FamiliarsModLogger.logErrorOnce("ability.dependency.registration",
                                        String.format("Null or empty primed ability found for: %s", abilityId),
                                        new IllegalArgumentException("Primed ability cannot be null or empty"));
                                }
                            }
                        }

                        // The method is invoked with a null receiver and one argument, so it must
                        // be static and take a single player parameter. Otherwise each call throws
                        // inside the lambda and is only logged; the failure doesn't reach the
                        // caller.
                        IAbilityAction action = player -> {
                            try {
                                method.invoke(null, player);
                            } catch (Exception e) {
                                FamiliarsModLogger.logErrorOnce("ability.method.invocation",
                                    String.format("Failed to invoke ability method: %s", abilityId), e);
                            }
                        };
                        registerAbility(abilityId, action);
                    }
                    catch (Exception e)
                    {
                        FamiliarsModLogger.logErrorOnce("ability.registration.failed",
                            String.format("Failed to register ability from method: %s", method.getName()), e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            FamiliarsModLogger.logErrorOnce("ability.registration.failed",
                String.format("Failed to process ability class: %s", abilityClass.getName()), e);
        }
    }

    /**
     * Initializes the AbilityActionManager.
     */
    public void initialize()
    {
        // Only replaces the map when it is null; existing familiar data is kept.
        if (familiarAbilities == null)
        {
            familiarAbilities = new HashMap<>();
        }
    }

    /**
     * Applies the specified ability to the player.
     */
    public void applyAbility(Player player, ResourceLocation familiarId, String abilityId) {
        try {
            if (abilityId == null || abilityId.isEmpty() || player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to apply ability with null/empty ID or null player",
                    new IllegalArgumentException("Invalid ability application parameters"));
                return;
            }

            UUID playerId = player.m_142081_();
            long currentTick = player.f_19853_.m_46467_();

            // Get the player's ability cooldowns
            Map<String, Long> playerCooldowns = abilityCooldowns.getOrDefault(playerId, new HashMap<>());

            // Retrieve ability metadata
            AbilityMetadata metadata = getAbilityMetadata(abilityId);
            if (metadata == null) {
                FamiliarsModLogger.logErrorOnce("ability.metadata.notfound",
                    String.format("Metadata not found for ability: %s", abilityId),
                    new IllegalStateException("Missing ability metadata"));
                return;
            }

            String abilityCategory = metadata.getCategoryAnnotation().value();

            // Special handling for custom abilities
            if ("custom".equals(abilityCategory)) {
                FamiliarsModLogger.logInfo("applyAbility: Detected custom ability " + abilityId + " for " + player.m_7755_().getString());
                // Custom abilities return right after this call. They skip the cooldown check,
                // cooldown start, potion tracking and ticking registration below. Their linked
                // abilities are applied by triggerCustomAbility instead of the loops in this
                // method.
                triggerCustomAbility(player, abilityId, () -> {
                    IAbilityAction customAction = abilityMap.get(abilityId);
                    if (customAction != null) {
                        try {
                            customAction.apply(player);
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("ability.application.failed",
                                String.format("Failed to apply custom ability: %s", abilityId), e);
                        }
                    }
                });
                return;
            }

            // Check cooldown for "hotkey" and "ultimate" abilities
            if ("hotkey".equals(abilityCategory) || "ultimate".equals(abilityCategory)) {
                Long cooldownExpiresAt = playerCooldowns.get(abilityId);
                // Hotkey and ultimate abilities are refused while the stored expiry tick is still
                // ahead. A missing entry means no cooldown.
                if (cooldownExpiresAt != null && currentTick < cooldownExpiresAt) {
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.m_9146_(
                            new TextComponent("This ability is on cooldown!").m_130940_(ChatFormatting.RED),
                            ChatType.CHAT,
                            player.m_142081_()
                        );
                    }
                    return;
                }
            }

            // Execute the ability using the registered action
            IAbilityAction action = abilityMap.get(abilityId);
            if (action == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    String.format("No action found for ability: %s", abilityId),
                    new IllegalStateException("Missing ability action"));
                return;
            }

            try {
                // Apply the ability
                action.apply(player);
                FamiliarsModLogger.logInfo("applyAbility: Ability " + abilityId + " applied for " + player.m_7755_().getString());

                // Ensure the ability is tracked for its dependencies
                if (abilityDependencies.containsKey(abilityId)) {
                    activePlayerAbilities.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>()).putIfAbsent(abilityId, action);
                    FamiliarsModLogger.logInfo("applyAbility: Added " + abilityId + " to activePlayerAbilities for " + player.m_7755_().getString());
                }

                // Start cooldown if applicable
                int cooldown = metadata.getCategoryAnnotation().cooldown();
                if (("hotkey".equals(abilityCategory) || "ultimate".equals(abilityCategory)) && cooldown > 0) {
                    // The expiry is an absolute tick: at tick 1000 with a cooldown of 200, the
                    // stored value is 1200. The check above blocks while the current tick is below
                    // 1200 and allows it from 1200 on.
                    playerCooldowns.put(abilityId, currentTick + cooldown);
                    // The cooldown map is stored back here because getOrDefault may have returned
                    // a fresh map that isn't in abilityCooldowns yet.
                    abilityCooldowns.put(playerId, playerCooldowns);
                    if (player instanceof ServerPlayer serverPlayer) {
                        // The packet carries the cooldown length in ticks, not the expiry tick
                        // stored on the server.
                        ModNetworking.INSTANCE.sendTo(
                            new CooldownSyncPacket(abilityId, cooldown, playerId),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }

                // Apply potion effects
                triggerPotionAbility(player, abilityId, metadata);

                // Track ticking abilities
                if (metadata.getCategoryAnnotation().ticking()) {
                    activeTickingAbilities.computeIfAbsent(playerId, k -> new HashSet<>()).add(abilityId);
                    FamiliarsModLogger.logInfo("applyAbility: Added ticking ability: " + abilityId + " for " + player.m_7755_().getString());
                }

                // Handle dependencies
                if (primedDependencies.containsKey(abilityId)) {
                    Set<String> primed = primedDependencies.get(abilityId);
                    for (String primedAbility : primed) {
                        if (getAbilityMetadata(primedAbility) != null) {
                            FamiliarsModLogger.logInfo("applyAbility: Applying primed ability " + primedAbility + " immediately for " + player.m_7755_().getString());
                            applyAbility(player, familiarId, primedAbility);
                        }
                    }
                }

                if (abilityDependencies.containsKey(abilityId)) {
                    Set<String> dependencies = abilityDependencies.get(abilityId);
                    for (String dependentAbility : dependencies) {
                        if (getAbilityMetadata(dependentAbility) != null) {
                            FamiliarsModLogger.logInfo("applyAbility: Applying normal linked ability " + dependentAbility + " after triggering parent " + abilityId);
                            applyAbility(player, familiarId, dependentAbility);
                        }
                    }
                }

            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("ability.application.failed",
                    String.format("Failed to apply ability: %s", abilityId), e);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.application.failed",
                String.format("Critical error applying ability: %s", abilityId), e);
        }
    }

    /**
     * Triggers tick abilities for active ticking abilities of the player.
     * Ensures that abilities are only applied if the player has an equipped familiar.
     *
     * @param player The player whose tick abilities are to be processed.
     */
    public void triggerTickAbility(Player player) {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to trigger tick ability for null player",
                    new IllegalArgumentException("player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();

            // Prevent execution on the client when the game is paused
            if (player.f_19853_.m_5776_() && Minecraft.m_91087_().m_91104_()) {
                return;
            }

            long currentTick = player.f_19853_.m_46467_(); // Current game tick

            ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
            // With no active familiar, the ticking set is kept but nothing in it runs. The
            // cooldown cleanup below still runs.
            if (activeFamiliarId != null) {
                Set<String> tickingAbilities = activeTickingAbilities.getOrDefault(playerId, Collections.emptySet());

                for (String abilityId : tickingAbilities) {
                    try {
                        // Retrieve metadata for the ability
                        AbilityMetadata metadata = getAbilityMetadata(abilityId);
                        if (metadata == null || metadata.getCategoryAnnotation() == null) {
                            continue;
                        }

                        // Retrieve the ability's action
                        IAbilityAction action = abilityMap.get(abilityId);
                        if (action == null) {
                            continue;
                        }

                        // Apply the tick ability
                        try {
                            action.apply(player);
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("ability.tick.failed",
                                String.format("Failed to apply tick ability: %s", abilityId), e);
                        }

                    } catch (Exception e) {
                        FamiliarsModLogger.logErrorOnce("ability.tick.failed",
                            String.format("Error processing tick ability: %s", abilityId), e);
                    }
                }
            }

            // Remove cooldowns that have expired
            Map<String, Long> playerCooldowns = abilityCooldowns.getOrDefault(playerId, new HashMap<>());
            // An entry is dropped once the current tick reaches its expiry. This matches the
            // currentTick < expiry checks used for blocking.
            playerCooldowns.entrySet().removeIf(entry -> currentTick >= entry.getValue());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.tick.failed",
                "Critical error in tick ability processing", e);
        }
    }

    /**
     * Tracks potion effects for an ability using the appliedPotionEffects map.
     *
     * @param player  The player to apply the effect to.
     * @param abilityId The ID of the ability being applied.
     * @param metadata The metadata containing the potion effect details.
     */
    public void triggerPotionAbility(Player player, String abilityId, AbilityMetadata metadata) {
        try {
            if (player == null || metadata == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to trigger potion ability with null player or metadata",
                    new IllegalArgumentException("Invalid potion ability parameters"));
                return;
            }

            // Retrieve the potion effect details
            String potionEffect = metadata.getCategoryAnnotation().potionEffect();
            int amplifier = metadata.getCategoryAnnotation().amplifier();

            // If no potion effect is specified, exit early
            if (potionEffect.isEmpty()) {
                return;
            }

            // Attempt to retrieve the registered MobEffect
            MobEffect effectType = Registry.f_122823_.m_7745_(new ResourceLocation(potionEffect));
            if (effectType == null) {
                FamiliarsModLogger.logErrorOnce("ability.potion.failed",
                    String.format("Invalid potion effect ID: %s for ability: %s", potionEffect, abilityId),
                    new IllegalArgumentException("Invalid potion effect ID"));
                return;
            }

            // Track the potion effect to prevent duplicates
            try {
                UUID playerId = player.m_142081_();
                Set<MobEffectInstance> playerEffects = appliedPotionEffects.computeIfAbsent(
                    playerId, k -> new HashSet<>());

                // Check if this effect type is already being tracked
                boolean alreadyTracking = playerEffects.stream()
                    .anyMatch(effect -> effect.m_19544_() == effectType && effect.m_19564_() == amplifier);

                if (!alreadyTracking) {
                    // Add the existing effect if present
                    MobEffectInstance currentEffect = player.m_21124_(effectType);
                    if (currentEffect != null) {
                        playerEffects.add(currentEffect);
                    } else {
                        // Create a placeholder tracking instance that won't affect gameplay
                        MobEffectInstance placeholderEffect = new MobEffectInstance(
                            effectType, 1, amplifier);
                        playerEffects.add(placeholderEffect);
                    }
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("ability.potion.tracking",
                    String.format("Failed to track potion effect: %s for ability: %s", 
                        potionEffect, abilityId), e);
            }

        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.potion.tracking",
                String.format("Critical error in potion ability: %s", abilityId), e);
        }
    }

    /**
     * Executes the hotkey ability for the player.
     *
     * @param player The player who activated the ability.
     * @param familiarId The ResourceLocation of the familiar.
     */
    public void triggerHotkeyAbility(Player player, ResourceLocation familiarId) {
        try {
            if (player == null || familiarId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to trigger hotkey ability with null player or familiarId",
                    new IllegalArgumentException("Invalid hotkey ability parameters"));
                return;
            }

            UUID playerId = player.m_142081_();
            Map<String, String> abilities = familiarAbilities.get(familiarId);
            if (abilities == null || abilities.isEmpty()) {
                return;
            }

            for (Map.Entry<String, String> entry : abilities.entrySet()) {
                try {
                    String slotKey = entry.getKey();
                    String abilityId = entry.getValue();

                    AbilityMetadata metadata = getAbilityMetadata(abilityId);
                    // Entries with unknown IDs or any category other than "hotkey" are skipped.
                    if (metadata == null || !"hotkey".equals(metadata.getCategoryAnnotation().value())) {
                        continue;
                    }

                    int slotIndex = AbilitySlotIndex.getSlotIndex(slotKey);
                    boolean isUnlocked = AbilitySlotUnlockManager.getInstance()
                        .isAbilitySlotUnlocked(playerId, familiarId, slotIndex);

                    // Only the first unlocked hotkey entry in the map's iteration order is
                    // applied, and the loop stops there. Later hotkey slots never fire on the same
                    // press.
                    if (isUnlocked) {
                        applyAbility(player, familiarId, abilityId);
                        break;
                    }
                } catch (Exception e) {
                    FamiliarsModLogger.logErrorOnce("ability.hotkey.failed",
                        String.format("Error processing hotkey ability for familiar: %s", familiarId), e);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.hotkey.failed",
                "Critical error in hotkey ability processing", e);
        }
    }

    /**
     * Activates or deactivates ultimate abilities.
     * When isKeyPressed is true, ticking abilities are moved to activeTickingAbilities, but NOT ticked immediately.
     * Non-ticking abilities are immediately applied.
     *
     * @param player       The player affected by the ability.
     * @param familiarId   The ResourceLocation of the familiar.
     * @param isKeyPressed True if the ability should be activated, false to deactivate.
     */
    public void triggerUltimateAbility(Player player, ResourceLocation familiarId, boolean isKeyPressed) {
        try {
            if (player == null || familiarId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to trigger ultimate ability with null player or familiarId",
                    new IllegalArgumentException("Invalid ultimate ability parameters"));
                return;
            }

            UUID playerId = player.m_142081_();
            Map<String, String> abilities = familiarAbilities.get(familiarId);
            if (abilities == null || abilities.isEmpty()) {
                return;
            }

            for (Map.Entry<String, String> entry : abilities.entrySet()) {
                try {
                    String slotKey = entry.getKey();
                    String abilityId = entry.getValue();

                    AbilityMetadata metadata = getAbilityMetadata(abilityId);
                    if (metadata == null) {
                        continue;
                    }

                    String category = metadata.getCategoryAnnotation().value();
                    boolean isTicking = metadata.getCategoryAnnotation().ticking();

                    if (!"ultimate".equals(category)) {
                        continue;
                    }

                    int slotIndex = AbilitySlotIndex.getSlotIndex(slotKey);
                    boolean isUnlocked = AbilitySlotUnlockManager.getInstance()
                        .isAbilitySlotUnlocked(playerId, familiarId, slotIndex);

                    // Unlike the hotkey path, an unlocked slot whose key maps to -1 is skipped
                    // here.
                    if (slotIndex != -1 && isUnlocked) {
                        if (isKeyPressed) {
                            // A ticking ultimate is only added to the ticking set. No cooldown
                            // starts and its action first runs on the next tick pass.
                            if (isTicking) {
                                // Add to activeTickingAbilities so it is ticked by triggerTickAbility
                                activeTickingAbilities.computeIfAbsent(playerId, k -> new HashSet<>()).add(abilityId);
                                // The loop stops at the first unlocked ultimate slot in map
                                // iteration order, on both press and release.
                                break;
                            } else {
                                // A non-ticking ultimate goes through applyAbility, which checks
                                // and starts its cooldown.
                                applyAbility(player, familiarId, abilityId);
                                break;
                            }
                        } else {
                            // Releasing the key only stops a ticking ultimate. A non-ticking one
                            // has already run and nothing is undone.
                            if (isTicking) {
                                Set<String> abilitiesSet = activeTickingAbilities.get(playerId);
                                if (abilitiesSet != null) {
                                    abilitiesSet.remove(abilityId);
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    FamiliarsModLogger.logErrorOnce("ability.ultimate.failed",
                        String.format("Error processing ultimate ability for familiar: %s", familiarId), e);
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.ultimate.failed",
                "Critical error in ultimate ability processing", e);
        }
    }

    /**
     * Executes the effect logic for a custom ability when all conditions are met.
     *
     * @param player The player who triggered the ability.
     * @param abilityId The ID of the custom ability.
     * @param effectLogic The logic to be executed for the ability.
     */
    public void triggerCustomAbility(Player player, String abilityId, Runnable effectLogic) {
        try {
            if (player == null || abilityId == null || effectLogic == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to trigger custom ability with null parameters",
                    new IllegalArgumentException("Invalid custom ability parameters"));
                return;
            }

            UUID playerId = player.m_142081_();
            ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
            if (activeFamiliarId != null) {
                Map<String, String> abilities = getAbilitiesForFamiliar(activeFamiliarId);
                if (abilities != null && abilities.containsValue(abilityId)) {
                    try {
                        // Find the slot key corresponding to the ability
                        String slotKey = abilities.entrySet().stream()
                            .filter(entry -> entry.getValue().equals(abilityId))
                            .map(Map.Entry::getKey)
                            .findFirst()
                            .orElse(null);

                        if (slotKey != null) {
                            int slotIndex = AbilitySlotIndex.getSlotIndex(slotKey);
                            // Only proceed if the slot holding this ability is unlocked
                            if (AbilitySlotUnlockManager.getInstance().isAbilitySlotUnlocked(playerId, activeFamiliarId, slotIndex)) {
                                // Ensure the ability is properly tracked
                                activePlayerAbilities.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                                                    .putIfAbsent(abilityId, abilityMap.get(abilityId));

                                if (isAbilityActive(player, abilityId)) {
                                    try {
                                        // Run the effect, then detect whether this was a startup trigger
                                        effectLogic.run();
                                        // Only the custom path in applyAbility passes a lambda
                                        // that calls the registered action. Every other caller's
                                        // Runnable is tested by its toString() text, and that
                                        // result decides whether primed or normal linked abilities
                                        // run after it.
                                        boolean isStartupTrigger = effectLogic.toString().contains("() -> {}");

                                        if (isStartupTrigger) {
                                            // When this custom ability was triggered as a startup event, run its primed dependencies:
                                            Set<String> primed = primedDependencies.get(abilityId);
                                            if (primed != null) {
                                                for (String primedAbility : primed) {
                                                    if (getAbilityMetadata(primedAbility) != null) {
                                                        applyAbility(player, activeFamiliarId, primedAbility);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Otherwise trigger normal dependencies
                                            Set<String> dependencies = abilityDependencies.get(abilityId);
                                            if (dependencies != null) {
                                                for (String dependentAbility : dependencies) {
                                                    if (getAbilityMetadata(dependentAbility) != null) {
                                                        applyAbility(player, activeFamiliarId, dependentAbility);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        FamiliarsModLogger.logErrorOnce("ability.custom.failed",
                                            String.format("Error executing custom ability logic: %s", abilityId), e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        FamiliarsModLogger.logErrorOnce("ability.custom.failed",
                            String.format("Error processing custom ability: %s", abilityId), e);
                    }
                }
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.custom.failed",
                "Critical error in custom ability processing", e);
        }
    }

    /**
     * Activates all abilities for the specified familiar, grouped by their categories.
     * This only runs for abilities whose slots are unlocked.
     *
     * @param player The player in context.
     * @param familiarId The familiar to activate abilities for.
     */
    public void activateAbilities(Player player, ResourceLocation familiarId) {
        try {
            if (player == null || familiarId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to activate abilities with null player or familiarId",
                    new IllegalArgumentException("Invalid ability activation parameters"));
                return;
            }

            UUID playerId = player.m_142081_();
            // Existing tracking and tracked potion effects are cleared first, so switching
            // familiars starts from an empty state. Cooldowns are kept, because removeAbilities
            // leaves abilityCooldowns alone.
            removeAbilities(player);

            Map<String, String> abilities = familiarAbilities.get(familiarId);
            if (abilities == null || abilities.isEmpty()) {
                return;
            }

            // First pass: Process all abilities in their respective slots
            for (Map.Entry<String, String> entry : abilities.entrySet()) {
                try {
                    String slotKey = entry.getKey();
                    String abilityId = entry.getValue();
                    if (abilityId == null || abilityId.isEmpty()) {
                        continue;
                    }

                    AbilityMetadata metadata = getAbilityMetadata(abilityId);
                    if (metadata == null || metadata.getCategoryAnnotation() == null) {
                        FamiliarsModLogger.logErrorOnce("ability.metadata.notfound",
                            String.format("Missing metadata for ability: %s", abilityId),
                            new IllegalStateException("Invalid ability metadata"));
                        continue;
                    }

                    String category = metadata.getCategoryAnnotation().value();
                    int slotIndex = AbilitySlotIndex.getSlotIndex(slotKey);
                    boolean isUnlocked = AbilitySlotUnlockManager.getInstance()
                        .isAbilitySlotUnlocked(playerId, familiarId, slotIndex);

                    // A slot key that getSlotIndex maps to -1 is skipped even if the unlock
                    // manager reports it as unlocked.
                    if (slotIndex != -1 && isUnlocked) {
                        try {
                            switch (category) {
                                // This matches the category string "ticking". These abilities only
                                // join the ticking set here; their action first runs on the next
                                // triggerTickAbility call.
                                case "ticking":
                                    activeTickingAbilities.computeIfAbsent(playerId, k -> new HashSet<>()).add(abilityId);
                                    break;
                                case "custom":
                                    // Custom abilities only track the ability
                                    activePlayerAbilities.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                                        .put(abilityId, abilityMap.get(abilityId));
                                    break;
                                case "potion":
                                    // Track the ability and apply the effect
                                    activePlayerAbilities.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                                        .put(abilityId, abilityMap.get(abilityId));
                                    // The ability is tracked first, then applied through
                                    // applyAbility. That call also runs its cooldown, potion
                                    // tracking and linked abilities.
                                    applyAbility(player, familiarId, abilityId);
                                    break;
                                // Hotkey and ultimate slots are skipped here. They run only
                                // through triggerHotkeyAbility and triggerUltimateAbility.
                                case "hotkey":
                                case "ultimate":
                                    // These are handled separately when keys are pressed
                                    break;
                                // Any other category, custom aside, is applied immediately,
                                // including unrecognised values.
                                default:
                                    applyAbility(player, familiarId, abilityId);
                                    break;
                            }
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("ability.slot.failed",
                                String.format("Error processing ability in slot %s: %s", slotKey, abilityId), e);
                        }
                    }
                } catch (Exception e) {
                    FamiliarsModLogger.logErrorOnce("ability.activation.failed",
                        String.format("Error activating ability for familiar: %s", familiarId), e);
                }
            }

            // Second pass: Check for startup abilities (abilities with primed dependencies)
            // and trigger them immediately regardless of their category
            for (String abilityId : abilities.values()) {
                if (primedDependencies.containsKey(abilityId)) {
                    Set<String> primed = primedDependencies.get(abilityId);
                    for (String primedAbility : primed) {
                        if (getAbilityMetadata(primedAbility) != null) {
                            FamiliarsModLogger.logInfo("activateAbilities: Applying primed ability " + primedAbility + " immediately for " + player.m_7755_().getString());
                            applyAbility(player, familiarId, primedAbility);
                        }
                    }
                }
            }

        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.activation.failed",
                "Critical error in ability activation", e);
        }
    }

    /**
     * Check if the main ability of a familiar is active.
     */
    public static boolean checkMainAbilityActive(Player player, String mainAbilityId) {
        try {
            if (player == null || mainAbilityId == null || mainAbilityId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to check main ability status with null/invalid parameters",
                    new IllegalArgumentException("Invalid main ability check parameters"));
                return false;
            }

            return getInstance().isAbilityActive(player, mainAbilityId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.status.check.failed",
                String.format("Error checking main ability status: %s", mainAbilityId), e);
            return false;
        }
    }

    /**
     * Checks if an ability is currently active for the player.
     *
     * @param player The player to check.
     * @param abilityId The ID of the ability.
     * @return True if the ability is active, false otherwise.
     */
    public boolean isAbilityActive(Player player, String abilityId) {
        try {
            if (player == null || abilityId == null || abilityId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to check ability active status with null/invalid parameters",
                    new IllegalArgumentException("Invalid ability status check parameters"));
                return false;
            }

            UUID playerId = player.m_142081_();
            Map<String, IAbilityAction> playerAbilities = activePlayerAbilities.get(playerId);
            // Only activePlayerAbilities is consulted. An ability held only in the ticking set
            // counts as inactive here.
            return playerAbilities != null && playerAbilities.containsKey(abilityId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.status.check.failed",
                String.format("Error checking ability active status: %s", abilityId), e);
            return false;
        }
    }

    /**
     * Checks if an ability is currently on cooldown for the player.
     *
     * @param player    The player whose cooldown is being checked.
     * @param abilityId The ID of the ability to check.
     * @return True if the ability is on cooldown, false otherwise.
     */
    public boolean isAbilityOnCooldown(Player player, String abilityId) {
        try {
            if (player == null || abilityId == null || abilityId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to check ability cooldown with null/invalid parameters",
                    new IllegalArgumentException("Invalid cooldown check parameters"));
                return false;
            }

            UUID playerId = player.m_142081_();
            long currentTick = player.f_19853_.m_46467_();
            Map<String, Long> cooldowns = abilityCooldowns.getOrDefault(playerId, Collections.emptyMap());
            Long cooldownExpiresAt = cooldowns.get(abilityId);

            // An ability stops counting as on cooldown at the tick equal to its stored expiry.
            return cooldownExpiresAt != null && currentTick < cooldownExpiresAt;
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.status.check.failed",
                String.format("Error checking ability cooldown status: %s", abilityId), e);
            return false;
        }
    }

    /**
     * Removes specific potion effects from the player associated with an ability.
     *
     * @param player     The player to remove the potion effect from.
     * @param potionEffect The ID of the potion effect to remove.
     */
    private void removeAbilityEffects(Player player, String potionEffect)
    {
        try {
            if (player == null || potionEffect == null || potionEffect.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to remove effects with null/invalid parameters",
                    new IllegalArgumentException("Invalid effect removal parameters"));
                return;
            }

            MobEffect effectType = Registry.f_122823_.m_7745_(new ResourceLocation(potionEffect));
            if (effectType != null && player.m_21023_(effectType))
            {
                player.m_21195_(effectType);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.effect.removal.failed",
                String.format("Error removing effect: %s", potionEffect), e);
        }
    }

    /**
     * Removes an individual ability from the player's active ability set, along with its potion effect and dependents.
     *
     * @param player    The player whose ability is being removed.
     * @param abilityId The ID of the ability to remove.
     */
    public void removeAbility(Player player, String abilityId) {
        try {
            if (player == null || abilityId == null || abilityId.isEmpty()) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to remove ability with null/invalid parameters",
                    new IllegalArgumentException("Invalid ability removal parameters"));
                return;
            }

            UUID playerId = player.m_142081_();

            try {
                // Remove the ability from the active abilities
                Map<String, IAbilityAction> playerAbilities = activePlayerAbilities.get(playerId);
                if (playerAbilities != null) {
                    playerAbilities.remove(abilityId);
                }

                // Remove potion effects associated with the ability
                AbilityMetadata metadata = getAbilityMetadata(abilityId);
                if (metadata != null) {
                    String potionEffect = metadata.getCategoryAnnotation().potionEffect();
                    if (!potionEffect.isEmpty()) {
                        // The effect type is removed whatever its amplifier or source, as long as
                        // the player has it.
                        removeAbilityEffects(player, potionEffect);
                    }
                }

                // Recursively remove dependent abilities
                Set<String> dependencies = abilityDependencies.get(abilityId);
                if (dependencies != null) {
                    for (String dependentAbility : dependencies) {
                        removeAbility(player, dependentAbility);
                    }
                }
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("ability.removal.failed",
                    String.format("Error removing individual ability: %s", abilityId), e);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.removal.failed",
                "Critical error in ability removal", e);
        }
    }

    /**
     * Removes all abilities from the player, including potion effects and ticking abilities.
     *
     * @param player The player whose abilities are being removed.
     */
    public void removeAbilities(Player player)
    {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to remove abilities for null player",
                    new IllegalArgumentException("Player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();

            try {
                // First, remove all tracked potion effects
                Set<MobEffectInstance> effects = appliedPotionEffects.remove(playerId);
                if (effects != null) {
                    for (MobEffectInstance effect : effects) {
                        try {
                            MobEffect effectType = effect.m_19544_();
                            MobEffectInstance currentEffect = player.m_21124_(effectType);
                            
                            // If the effect matches our tracked instance (same amplifier), remove it
                            if (currentEffect != null && currentEffect.m_19564_() == effect.m_19564_()) {
                                player.m_21195_(effectType);
                            } else {
                                // Otherwise attempt removal by the effect's registry name
                                removeAbilityEffects(player, Registry.f_122823_.m_7981_(effectType).toString());
                            }
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("ability.effect.removal.failed",
                                String.format("Error removing effect instance: %s", 
                                effect.m_19544_().m_19481_()), e);
                        }
                    }
                }

                // Then handle ticking abilities and their dependencies
                Set<String> activeAbilities = activeTickingAbilities.remove(playerId);
                if (activeAbilities != null) {
                    for (String abilityId : activeAbilities) {
                        try {
                            // Recursive removal of dependent abilities
                            Set<String> dependencies = abilityDependencies.get(abilityId);
                            if (dependencies != null) {
                                dependencies.forEach(dep -> removeAbility(player, dep));
                            }
                        } catch (Exception e) {
                            FamiliarsModLogger.logErrorOnce("ability.removal.failed",
                                String.format("Error removing dependencies for ability: %s", 
                                abilityId), e);
                        }
                    }
                }

                // Finally, clear all remaining ability tracking
                activePlayerAbilities.remove(playerId);
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("ability.removal.failed",
                    String.format("Error removing abilities for player: %s", 
                    player.m_7755_().getString()), e);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.removal.failed",
                "Critical error in abilities removal", e);
        }
    }

    /**
     * Processes changes to add or remove abilities for the player.
     *
     * @param player The player whose ability changes are being processed.
     */
    public void processChanges(Player player)
    {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to process changes for null player",
                    new IllegalArgumentException("Player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();

            try {
                // Add pending abilities
                List<String> addList = abilitiesToAdd.getOrDefault(playerId, Collections.emptyList());
                // Every pending ability's action runs once here before it is tracked. If it
                // throws, the error is logged and that ability is not tracked.
                for (String abilityId : addList) {
                    try {
                        IAbilityAction action = abilityMap.get(abilityId);
                        if (action != null) {
                            action.apply(player);
                            activePlayerAbilities.computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                                .put(abilityId, action);
                        }
                    } catch (Exception e) {
                        FamiliarsModLogger.logErrorOnce("ability.changes.failed",
                            String.format("Error adding ability: %s", abilityId), e);
                    }
                }
                // The pending list is dropped even if some entries failed, so failed additions are
                // not retried.
                abilitiesToAdd.remove(playerId);

                // Remove pending abilities
                List<String> removeList = abilitiesToRemove.getOrDefault(playerId, Collections.emptyList());
                // Removals run after additions. An ability in both lists ends up untracked,
                // although its action already ran once above.
                for (String abilityId : removeList) {
                    try {
                        Map<String, IAbilityAction> playerAbilities = activePlayerAbilities.get(playerId);
                        if (playerAbilities != null) {
                            // This only untracks the ability. Unlike removeAbility, it leaves
                            // potion effects and linked abilities in place.
                            playerAbilities.remove(abilityId);
                        }
                    } catch (Exception e) {
                        FamiliarsModLogger.logErrorOnce("ability.changes.failed",
                            String.format("Error removing ability: %s", abilityId), e);
                    }
                }
                abilitiesToRemove.remove(playerId);
            } catch (Exception e) {
                FamiliarsModLogger.logErrorOnce("ability.changes.failed",
                    String.format("Error processing changes for player: %s", 
                    player.m_7755_().getString()), e);
            }
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.changes.failed",
                "Critical error in processing changes", e);
        }
    }

    /**
     * Clears all ticking abilities for the player.
     *
     * @param player The player whose ticking abilities are being cleared.
     */
    public void clearTickingAbilities(Player player)
    {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to clear ticking abilities for null player",
                    new IllegalArgumentException("Player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();
            // Only the ticking set is dropped. Linked abilities, potion effects and other tracking
            // stay as they are.
            activeTickingAbilities.remove(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.cleanup.failed",
                "Error clearing ticking abilities", e);
        }
    }

    /**
     * Clears all stored ability-related data for the player.
     *
     * @param player The player whose data is being cleared.
     */
    public void clearPlayerAbilityData(Player player) {
        try {
            if (player == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to clear ability data for null player",
                    new IllegalArgumentException("Player cannot be null"));
                return;
            }

            UUID playerId = player.m_142081_();
            // Cooldowns are not cleared here; clearCooldowns and clearCooldownsForAllPlayers
            // handle them.
            activePlayerAbilities.remove(playerId);
            activeTickingAbilities.remove(playerId);
            abilitiesToAdd.remove(playerId);
            abilitiesToRemove.remove(playerId);
            appliedPotionEffects.remove(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.cleanup.failed",
                "Error clearing player ability data", e);
        }
    }

    /**
     * Clears all ability cooldowns for a specific player.
     *
     * @param playerId The UUID of the player whose cooldowns are being cleared.
     */
    public void clearCooldowns(UUID playerId)
    {
        try {
            if (playerId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to clear cooldowns for null player ID",
                    new IllegalArgumentException("Player ID cannot be null"));
                return;
            }
            abilityCooldowns.remove(playerId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.cleanup.failed",
                "Error clearing cooldowns", e);
        }
    }

    /**
     * Clears all ability cooldowns for all players.
     */
    public void clearCooldownsForAllPlayers()
    {
        try {
            abilityCooldowns.clear();
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.cleanup.failed",
                "Error clearing all player cooldowns", e);
        }
    }

    /**
     * Synchronizes ability metadata with the specified server player.
     *
     * @param player The server player to synchronize metadata with.
     */
    public void syncAbilityMetadata(ServerPlayer player)
    {
        Map<String, AbilityMetadata> allMetadata = getAllAbilityMetadata();
        ModNetworking.INSTANCE.sendTo(
            AbilityMetadataSyncPacket.fromServerData(allMetadata),
            player.f_8906_.m_6198_(),
            NetworkDirection.PLAY_TO_CLIENT
        );
    }

    /**
     * Adds an ability dependency, creating a parent-child relationship
     * where one ability triggers another when the parent is applied
     *
     * @param triggeringAbility The parent ability that triggers the dependent ability
     * @param dependentAbility  The child ability that is triggered
     */
    public void addAbilityDependency(String triggeringAbility, String dependentAbility)
    {
        try {
            if (triggeringAbility == null || dependentAbility == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to add ability dependency with null parameters",
                    new IllegalArgumentException("Ability dependencies cannot be null"));
                return;
            }

            // Record the dependency
            abilityDependencies.computeIfAbsent(triggeringAbility, k -> new HashSet<>()).add(dependentAbility);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.utility.failed",
                "Error adding ability dependency", e);
        }
    }


    /**
     * Updates the familiar abilities map with new data.
     *
     * @param abilitiesMap A map of ResourceLocations to their corresponding abilities.
     */
    public void updateFamiliarAbilities(Map<ResourceLocation, Map<String, String>> abilitiesMap) {
        if (familiarAbilities == null) {
            familiarAbilities = new HashMap<>();
        }

        // First ensure all familiars exist in the map
        for (ResourceLocation familiar : abilitiesMap.keySet()) {
            // Familiars in the new data get an entry even when their slot map is null, so they
            // appear as having no abilities.
            familiarAbilities.computeIfAbsent(familiar, k -> new HashMap<>());
        }

        // Then update abilities carefully
        for (Map.Entry<ResourceLocation, Map<String, String>> entry : abilitiesMap.entrySet()) {
            ResourceLocation familiarId = entry.getKey();
            Map<String, String> abilities = entry.getValue();

            // Slots are merged, not replaced. Slots absent from the new data keep their old
            // ability, and a null slot map leaves the familiar's existing slots unchanged.
            if (abilities != null) {
                // Keep existing abilities and only update provided ones
                Map<String, String> currentAbilities = familiarAbilities.computeIfAbsent(familiarId, k -> new HashMap<>());

                for (Map.Entry<String, String> abilityEntry : abilities.entrySet()) {
                    String slot = abilityEntry.getKey();
                    String ability = abilityEntry.getValue();
                    currentAbilities.put(slot, ability);
                }
            }
        }
    }

    /**
     * Resets the familiar abilities map to an empty state.
     */
    public void resetFamiliarAbilities()
    {
        familiarAbilities.clear();
    }

    /**
     * Checks if the player has an equipped familiar with the specified ability.
     *
     * @param player    The player to check.
     * @param abilityId The ID of the ability to check for.
     * @return True if the familiar has the ability, false otherwise.
     */
    public static boolean hasEquippedFamiliarWithAbility(Player player, String abilityId)
    {
        if (player == null || abilityId == null || abilityId.isEmpty()) {
            return false;
        }

        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        if (activeFamiliarId == null) {
            return false;
        }

        // Get the familiar's abilities
        Map<String, String> familiarAbilities = getInstance().getAbilitiesForFamiliar(activeFamiliarId);

        // Check if the Familiar's abilities contain the specified abilityId
        return familiarAbilities.containsValue(abilityId);
    }

    /**
     * Retrieves the currently active familiar for the player.
     *
     * @param player The player to retrieve the familiar for.
     * @return The ResourceLocation of the active familiar, or null if none is equipped.
     */
    public static ResourceLocation getActiveFamiliarId(Player player)
    {
        if (player == null) {
            return null; // Player is null, no familiar available
        }

        return FamiliarEventHandler.getActiveFamiliarId(player);
    }

    /**
     * Retrieves the total number of registered abilities.
     *
     * @return The count of registered abilities.
     */
    public int getTotalRegisteredAbilities() {
        try {
            return abilityMap.size();
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                "Error getting total registered abilities", e);
            return 0;
        }
    }

    /**
     * Retrieves metadata for a specific ability.
     *
     * @param abilityId The ID of the ability to retrieve metadata for.
     * @return The AbilityMetadata object associated with the specified ability ID.
     */
    public AbilityMetadata getAbilityMetadata(String abilityId) {
        try {
            if (abilityId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to get metadata for null ability ID",
                    new IllegalArgumentException("Ability ID cannot be null"));
                return null;
            }
            return abilityMetadataMap.get(abilityId);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error getting metadata for ability: %s", abilityId), e);
            return null;
        }
    }

    /**
     * Retrieves metadata for all registered abilities.
     *
     * @return A map of ability IDs to their corresponding AbilityMetadata objects.
     */
    public Map<String, AbilityMetadata> getAllAbilityMetadata() {
        try {
            // A shallow copy, so callers can't add or remove entries in the registry map.
            return new HashMap<>(abilityMetadataMap);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                "Error getting all ability metadata", e);
            return new HashMap<>();
        }
    }

    /**
     * Retrieves a localization key for an ability by namespace.
     *
     * @param namespace The namespace of the mod.
     * @param abilityId The ID of the ability.
     * @param keyType The type of the key (e.g., name, description).
     * @return The formatted translation key.
     */
    public String getAbilityLangKey(String namespace, String abilityId, String keyType) {
        try {
            if (namespace == null || abilityId == null || keyType == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to get language key with null parameters",
                    new IllegalArgumentException("Language key parameters cannot be null"));
                return "ability.unknown.error";
            }

            AbilityMetadata metadata = abilityMetadataMap.get(abilityId);
            if (metadata != null) {
                // With namespace "ns", ID "dash" and key type "name", this gives
                // "ability.ns.dash.name". An unregistered ID gives "ability.ns.unknown.name".
                return String.format("ability.%s.%s.%s", namespace, metadata.getAbilityId(), keyType);
            }

            return String.format("ability.%s.unknown.%s", namespace, keyType);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error getting language key for ability: %s", abilityId), e);
            return "ability.error";
        }
    }

    /**
     * Retrieves the abilities associated with the specified familiar as an unmodifiable map.
     *
     * @param familiarId The ResourceLocation of the familiar.
     * @return An unmodifiable map of slot keys to ability IDs associated with the familiar, or an empty map if familiarId is null.
     */
    public Map<String, String> getAbilitiesForFamiliar(ResourceLocation familiarId) {
        try {
            if (familiarId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to get abilities for null familiar ID",
                    new IllegalArgumentException("Familiar ID cannot be null"));
                return Collections.emptyMap();
            }
            // This is a read-only view, not a copy. It reflects later changes to the familiar's
            // slot map.
            return Collections.unmodifiableMap(
                familiarAbilities.getOrDefault(familiarId, Collections.emptyMap())
            );
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error getting abilities for familiar: %s", familiarId), e);
            return Collections.emptyMap();
        }
    }

    /**
     * Retrieves all familiar-ability mappings.
     *
     * @return A map of ResourceLocations to their corresponding abilities.
     */
    public Map<ResourceLocation, Map<String, String>> getAllFamiliarAbilities() {
        try {
            return new HashMap<>(familiarAbilities);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                "Error getting all familiar abilities", e);
            return new HashMap<>();
        }
    }

    /**
     * Retrieves ability cooldowns for a specific player.
     *
     * @param playerId The UUID of the player whose cooldowns are being retrieved.
     * @return A map of ability IDs to their cooldown timestamps for the player.
     */
    public Map<String, Long> getAbilityCooldowns(UUID playerId) {
        try {
            if (playerId == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to get cooldowns for null player ID",
                    new IllegalArgumentException("Player ID cannot be null"));
                return new HashMap<>();
            }
            // An existing entry is returned as the live map, so changes to it change stored
            // cooldowns. For an unknown player the returned map is new and edits to it are lost.
            return abilityCooldowns.getOrDefault(playerId, new HashMap<>());
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error getting cooldowns for player: %s", playerId), e);
            return new HashMap<>();
        }
    }

    /**
     * Updates ability cooldowns for a specific player.
     *
     * @param playerId  The UUID of the player whose cooldowns are being updated.
     * @param cooldowns The new cooldowns map.
     */
    public void setAbilityCooldowns(UUID playerId, Map<String, Long> cooldowns) {
        try {
            if (playerId == null || cooldowns == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to set cooldowns with null parameters",
                    new IllegalArgumentException("Cooldown parameters cannot be null"));
                return;
            }
            // The given map is stored as is. Expiry values are absolute ticks, compared with the
            // current tick as in applyAbility.
            abilityCooldowns.put(playerId, cooldowns);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error setting cooldowns for player: %s", playerId), e);
        }
    }

    /**
     * Updates abilities for a specific familiar.
     *
     * @param familiarId The ResourceLocation of the familiar.
     * @param abilities  The new abilities map.
     */
    public void setAbilitiesForFamiliar(ResourceLocation familiarId, Map<String, String> abilities) {
        try {
            if (familiarId == null || abilities == null) {
                FamiliarsModLogger.logErrorOnce("ability.registration.null",
                    "Attempted to set abilities with null parameters",
                    new IllegalArgumentException("Ability parameters cannot be null"));
                return;
            }
            // The given map is stored as is, not copied. Later changes by the caller show through,
            // and a read-only map makes updateFamiliarAbilities fail for this familiar.
            familiarAbilities.put(familiarId, abilities);
        } catch (Exception e) {
            FamiliarsModLogger.logErrorOnce("ability.access.failed",
                String.format("Error setting abilities for familiar: %s", familiarId), e);
        }
    }
}
