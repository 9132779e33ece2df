package net.eltario.examplepack;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.eltario.familiarsmod.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsmod.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsmod.familiars.util.annotation.QuestProgress;

/**
 * The example pack's quests. Each annotated method is a quest whose id is the method name.
 */
public class ExampleQuests {
    /** Item quest: carry five flowers. */
    @QuestCategory(value = "itemQuest", titleColor = 0xFFAA00)
    @QuestProgress(targetInt = 5, targetString = "flowers")
    public static Set<Item> flowerQuest() {
        return ItemQuestHandler.ALL_FLOWERS();
    }

    /** Tracker quest: spend ten seconds with a familiar that needs it; advanced by ExampleEvents. */
    @QuestCategory(value = "trackerQuest", titleColor = 0x88CCFF)
    @QuestProgress(targetInt = 10, targetString = "seconds")
    public static void stargazerQuest() {
    }
}
