package net.eltario.familiarsmod.screen.progressoverlay;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.familiarsmod.familiars.quest.QuestActionManager;
import net.eltario.familiarsmod.familiars.quest.QuestMetadata;
import net.eltario.familiarsmod.familiars.quest.client.ClientQuestMetadataHandler;
import net.eltario.familiarsmod.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsmod.familiars.util.enums.OverlayPosition;
import net.eltario.familiarsmod.screen.familiarsmenu.FamiliarsMenuConfig;

/**
 * Shows the local player's quest progress changes (title, progress/target and a bar), fading out after a while.
 */
@Mod.EventBusSubscriber(modid = "familiarsmod", value = Dist.CLIENT)
public class QuestProgressOverlay {

    /**
     * Used when no familiar of the player has the quest, so the quest's lang key is looked up
     * under the main mod.
     */
    private static final String DEFAULT_NAMESPACE = "familiarsmod";

    private static final int BAR_WIDTH = 100;
    private static final int BAR_HEIGHT = 4;
    private static final int LINE_HEIGHT = 10;
    /**
     * Two text lines and the bar give 10 * 2 + 4 = 24 pixels. With the default spacing of 4, each
     * entry takes 28.
     */
    private static final int ENTRY_HEIGHT = LINE_HEIGHT * 2 + BAR_HEIGHT;

    // Offset of the overlay from the screen center
    private static int positionX = OverlayPosition.DEFAULT.getX();
    /**
     * The quest overlay sits below the shared default position by the menu config's offset.
     */
    private static int positionY = OverlayPosition.DEFAULT.getY() + FamiliarsMenuConfig.QUEST_PROGRESS_OVERLAY_OFFSET_Y;
    // Vertical gap between two shown quests
    private static int spacing = 4;

    /**
     * Cleared by setPosition(0, 0). While false nothing is drawn, but showProgress still records
     * entries.
     */
    private static boolean hudEnabled = true;

    /**
     * An entry stays fully opaque for 3 s after its last change, then fades over 1 s, so it is
     * gone 4 s after showing.
     */
    private static int fadeDelayMs = 3000;
    private static int fadeDurationMs = 1000;

    // Quests currently shown, in the order they first changed
    private static final Map<String, ProgressEntry> shownEntries = new LinkedHashMap<>();
    // Last progress received per quest, to show only changes
    private static final Map<String, Integer> lastProgress = new HashMap<>();

    /**
     * Shows a quest's progress for the local player when it changed.
     *
     * @param playerId The player the progress belongs to (only the local player's is shown)
     * @param questId The quest ID
     * @param progress The new progress value
     * @param target The progress needed to complete the quest
     */
    public static void showProgress(UUID playerId, String questId, int progress, int target) {
        Player player = Minecraft.m_91087_().f_91074_;
        // Progress for other players is ignored, and so is any call made before a local player
        // exists.
        if (player == null || playerId == null || questId == null || !playerId.equals(player.m_142081_())) {
            return;
        }
        // A target of 0 or less is dropped before anything is recorded. So every stored entry has
        // target > 0, and the bar's division by it is defined.
        if (target <= 0) {
            return;
        }

        // The new value is stored before the comparison, so a repeat of the same number is
        // ignored. A quest first seen at 0 counts as unchanged and is not shown.
        Integer previous = lastProgress.put(questId, progress);
        if ((previous == null ? 0 : previous) == progress) {
            return;
        }

        String titleKey = QuestActionManager.getInstance().getQuestLangKey(questNamespace(playerId, questId), questId, "title");
        // Putting an entry again under the same quest ID replaces it and restarts its fade, but
        // keeps its place in the order.
        shownEntries.put(questId, new ProgressEntry(titleKey, questColor(questId), progress, target, System.currentTimeMillis()));
    }

    /**
     * Set the position of the overlay; a position of 0,0 hides it.
     *
     * @param x The x offset from center (negative = left, positive = right)
     * @param y The y offset from center (negative = up, positive = down)
     * @param newSpacing The vertical gap between shown quests
     */
    public static void setPosition(int x, int y, int newSpacing) {
        positionX = x;
        positionY = y;
        spacing = newSpacing;
        // Any non-zero axis turns the overlay back on; for example (0, 40) shows it.
        hudEnabled = (x != 0 || y != 0);
    }

    public static int getCurrentSpacing() {
        return spacing;
    }

    // The namespace of a familiar that has the quest (quest lang keys live in the familiar's pack)
    private static String questNamespace(UUID playerId, String questId) {
        // The first familiar the set yields decides. When several familiars hold the quest, the
        // winner follows the set's iteration order.
        Set<ResourceLocation> familiars = FamiliarUnlockManager.getInstance().getFamiliarsWithQuest(playerId, questId);
        if (familiars != null) {
            for (ResourceLocation familiarId : familiars) {
                return familiarId.m_135827_();
            }
        }
        return DEFAULT_NAMESPACE;
    }

    private static int questColor(String questId) {
        // Client-synced metadata wins. The manager's copy is the fallback, and the colour is white
        // when neither knows the quest.
        QuestMetadata metadata = ClientQuestMetadataHandler.getQuestMetadata(questId);
        if (metadata == null) {
            metadata = QuestActionManager.getInstance().getQuestMetadata(questId);
        }
        return metadata != null ? metadata.getColor() : 0xFFFFFF;
    }

    // Full opacity until the fade delay has passed, then down to 0 over the fade duration
    private static float opacityOf(ProgressEntry entry, long currentTimeMs) {
        // For example, 3500 ms after showing is 500 ms into the fade, giving 1 - 500/1000 = 0.5.
        long elapsedMs = currentTimeMs - entry.shownAtMs;
        if (elapsedMs <= fadeDelayMs) {
            return 1.0f;
        }
        long fadeProgress = elapsedMs - fadeDelayMs;
        // This also covers a fade duration of 0, which would otherwise divide by zero below.
        if (fadeProgress >= fadeDurationMs) {
            return 0.0f;
        }
        return 1.0f - (float)fadeProgress / fadeDurationMs;
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGameOverlayEvent.Post event) {
        // Only the ALL element's post event draws, so the overlay is drawn once per frame.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) return;

        if (!hudEnabled) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_ || player.m_5833_()) return;

        long currentTimeMs = System.currentTimeMillis();
        // Fully faded entries are dropped before layout, so the remaining entries move up to close
        // the gap.
        shownEntries.values().removeIf(entry -> opacityOf(entry, currentTimeMs) <= 0.001f);
        if (shownEntries.isEmpty()) return;

        PoseStack poseStack = event.getMatrixStack();
        Font font = mc.f_91062_;
        // Offsets are measured from the screen centre. For example, a width of 960 with positionX
        // -160 gives centerX 320.
        int centerX = mc.m_91268_().m_85445_() / 2 + positionX;
        int startY = mc.m_91268_().m_85446_() / 2 + positionY;

        poseStack.m_85836_();
        poseStack.m_85837_(0, 0, 200);
        RenderSystem.m_69478_();

        int index = 0;
        Iterator<ProgressEntry> iterator = shownEntries.values().iterator();
        while (iterator.hasNext()) {
            ProgressEntry entry = iterator.next();
            // The index grows even for entries skipped below, so a nearly faded entry keeps its
            // row and the entries under it don't jump.
            int y = startY + index * (ENTRY_HEIGHT + spacing);
            index++;

            // For example, an opacity of 0.5 gives alpha 127.
            int alpha = (int)(opacityOf(entry, currentTimeMs) * 255.0f);
            // Text with an alpha below 4 is drawn opaque, so skip the last moment of the fade
            if (alpha < 4) continue;
            // Alpha goes in the top byte and the colour's low 24 bits below it: alpha 127 with
            // colour 0x55FF55 gives 0x7F55FF55.
            int alphaBits = alpha << 24;

            GuiComponent.m_93215_(poseStack, font, new TranslatableComponent(entry.titleKey),
                    centerX, y, alphaBits | (entry.color & 0xFFFFFF));
            GuiComponent.m_93208_(poseStack, font, entry.progress + "/" + entry.target,
                    centerX, y + LINE_HEIGHT, alphaBits | 0xFFFFFF);

            int barX = centerX - BAR_WIDTH / 2;
            int barY = y + LINE_HEIGHT * 2;
            // Progress is clamped to 0..target before scaling. 7 of 10 fills 70 px, 15 of 10 fills
            // the full 100, and -3 fills nothing.
            int filled = (int)(BAR_WIDTH * (Math.min(Math.max(entry.progress, 0), entry.target) / (float)entry.target));
            // The empty bar is black at half the text's alpha.
            GuiComponent.m_93172_(poseStack, barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT,
                    ((alpha / 2) << 24));
            // A zero-width fill is skipped rather than drawn.
            if (filled > 0) {
                GuiComponent.m_93172_(poseStack, barX, barY, barX + filled, barY + BAR_HEIGHT,
                        alphaBits | (entry.color & 0xFFFFFF));
            }
        }

        RenderSystem.m_69461_();
        poseStack.m_85849_();
    }

    /**
     * An unchanging snapshot of one progress change. The fade counts from shownAtMs.
     */
    private static class ProgressEntry {
        public final String titleKey;
        public final int color;
        public final int progress;
        public final int target;
        public final long shownAtMs;

        public ProgressEntry(String titleKey, int color, int progress, int target, long shownAtMs) {
            this.titleKey = titleKey;
            this.color = color;
            this.progress = progress;
            this.target = target;
            this.shownAtMs = shownAtMs;
        }
    }
}
