package net.eltario.familiarsmod.familiars.quest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import net.eltario.familiarsmod.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsmod.familiars.util.annotation.QuestProgress;

/**
 * Holds one quest's category and progress settings. The annotation values are copied into fields
 * once, here, so the getters never read the annotations again.
 */
public class QuestMetadata {
    private final String questId;
    private final QuestCategory categoryAnnotation;
    private final QuestProgress progressAnnotation;
    private final Method questMethod;

    // Cached values for quick access
    private final String categoryValue;
    private final int color;
    private final int currentInt;
    private final int targetInt;
    private final String targetString;
    private final boolean useNoCompletion;
    private final boolean intxInt_String;
    private final boolean string_IntxInt;

    /**
     * Either annotation may be null, and each missing one is replaced by fixed defaults.
     * questMethod is stored as given and is null for instances built by createSyncedInstance.
     */
    public QuestMetadata(String questId, QuestCategory categoryAnnotation, QuestProgress progressAnnotation, Method questMethod) {
        this.questId = questId;
        this.categoryAnnotation = categoryAnnotation;
        this.progressAnnotation = progressAnnotation;
        this.questMethod = questMethod;

        // Initialize cached values
        if (categoryAnnotation != null) {
            this.categoryValue = categoryAnnotation.value();
            this.color = categoryAnnotation.titleColor();
            this.useNoCompletion = categoryAnnotation.ManualCompletionCheckItemQuest();
        } else {
            // Defaults for a missing category. "emptyQuest" never equals "itemQuest", so
            // isNoCompletionItemQuest is always false here, and the title colour is white
            // (0xFFFFFF).
            this.categoryValue = "emptyQuest";
            this.color = 0xFFFFFF;
            this.useNoCompletion = false;
        }

        if (progressAnnotation != null) {
            this.currentInt = progressAnnotation.currentInt();
            this.targetInt = progressAnnotation.targetInt();
            this.targetString = progressAnnotation.targetString();
            this.intxInt_String = progressAnnotation.IntxInt_String();
            this.string_IntxInt = progressAnnotation.String_IntxInt();
        } else {
            // Defaults for a missing progress annotation: current 0, target -1, target string
            // "empty" and both flags false.
            this.currentInt = 0;
            this.targetInt = -1;
            this.targetString = "empty";
            this.intxInt_String = false;
            this.string_IntxInt = false;
        }
    }

    /**
     * Factory method for creating QuestMetadata from synced properties
     * 
     * @param questId The quest ID
     * @param categoryValue The category value
     * @param color The color for the quest title
     * @param currentInt Current progress value
     * @param targetInt Target value for completion
     * @param targetString Target identifier string
     * @param useNoCompletion Whether to use the ManualCompletionCheckItemQuest mechanism
     * @param intxInt_String The IntxInt_String flag of the progress annotation
     * @param string_IntxInt The String_IntxInt flag of the progress annotation
     * @return A new QuestMetadata instance populated from synced properties
     */
    public static QuestMetadata createSyncedInstance(
            String questId, 
            String categoryValue, 
            int color, 
            int currentInt, 
            int targetInt, 
            String targetString, 
            boolean useNoCompletion, 
            boolean intxInt_String, 
            boolean string_IntxInt) {

        // Create annotation proxy objects using anonymous classes
        QuestCategory category = new QuestCategory() {
            // These are plain implementations of the annotation interfaces that only return the
            // passed values. equals, hashCode and toString come from Object, not from annotation
            // rules, so two such instances with equal values are not equal.
            @Override
            public Class<? extends Annotation> annotationType() {
                return QuestCategory.class;
            }

            @Override
            public String value() {
                return categoryValue;
            }

            @Override
            public int titleColor() {
                return color;
            }

            @Override
            public boolean ManualCompletionCheckItemQuest() {
                return useNoCompletion;
            }
        };

        QuestProgress progress = new QuestProgress() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return QuestProgress.class;
            }

            @Override
            public int currentInt() {
                return currentInt;
            }

            @Override
            public int targetInt() {
                return targetInt;
            }

            @Override
            public String targetString() {
                return targetString;
            }

            @Override
            public boolean IntxInt_String() {
                return intxInt_String;
            }

            @Override
            public boolean String_IntxInt() {
                return string_IntxInt;
            }
        };

        // Create the QuestMetadata with the proxy objects and null method
        return new QuestMetadata(questId, category, progress, null);
    }

    // Getters
    public String getQuestId() { return questId; }
    public QuestCategory getCategoryAnnotation() { return categoryAnnotation; }
    public QuestProgress getProgressAnnotation() { return progressAnnotation; }
    /**
     * This can be null, so callers must check it before invoking.
     */
    public Method getQuestMethod() { return questMethod; }

    // Convenience getters for cached values
    public String getCategoryValue() { return categoryValue; }
    public int getColor() { return color; }
    public int getCurrentInt() { return currentInt; }
    public int getTargetInt() { return targetInt; }
    public String getTargetString() { return targetString; }
    public boolean getUseNoCompletion() { return useNoCompletion; }
    public boolean isIntxInt_String() { return intxInt_String; }
    public boolean isString_IntxInt() { return string_IntxInt; }

    // Convenience method to check if this is an ItemQuest with No completion
    public boolean isNoCompletionItemQuest() {
        // This needs an exact, case-sensitive match on the category and the manual completion
        // flag. Either one alone gives false.
        return categoryValue.equals("itemQuest") && useNoCompletion;
    }
}
