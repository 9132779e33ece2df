/*
 * Holds layout numbers, colours and one message key for the familiars menu as public static fields
 * that other classes read directly. Most fields are final constants.
 * FAMILIAR_MODEL_SCALE_MULTIPLIER and FAMILIAR_MODEL_CENTER_Y are not final, so any code can
 * reassign them at runtime and every later reader sees the new value. Many offsets are negative,
 * so the code that adds them to a position has to treat them as signed.
 */
package net.eltario.familiarsmod.screen.familiarsmenu;

public class FamiliarsMenuConfig {
    /**
     * Not final, so assigning to it changes the scale everywhere it is read.
     * FamiliarsServerMenuConfig has its own separate multiplier of 30.0F, and changing one does
     * not affect the other.
     */
    public static float FAMILIAR_MODEL_SCALE_MULTIPLIER = 12.0F;

    public static final int SETTINGS_BUTTON_SIZE = 16;
    public static final int SETTINGS_BUTTON_X_OFFSET = 278;
    public static final int SETTINGS_BUTTON_Y_OFFSET = -118;

    /**
     * The unequip, sound and render buttons all use a Y offset of -110. They stay on one row only
     * while these values match and are added to the same origin.
     */
    public static final int UNEQUIPBUTTON_SIZE = 16;
    public static final int UNEQUIP_BUTTON_X_OFFSET = 88;
    public static final int UNEQUIP_BUTTON_Y_OFFSET = -110;

    public static final int SOUND_BUTTON_WIDTH = 88;
    public static final int SOUND_BUTTON_HEIGHT = 20;
    public static final int SOUND_BUTTON_X_OFFSET = -73;
    public static final int SOUND_BUTTON_Y_OFFSET = -110;

    public static final int RENDER_BUTTON_WIDTH = 16;
    public static final int RENDER_BUTTON_HEIGHT = 16;
    public static final int RENDER_BUTTON_X_OFFSET = -88;
    public static final int RENDER_BUTTON_Y_OFFSET = -110;

    public static final int HUD_BUTTON_WIDTH = 74;
    public static final int HUD_BUTTON_HEIGHT = 20;
    public static final int HUD_BUTTON_X_OFFSET = 102;
    public static final int HUD_BUTTON_Y_OFFSET = -108;

    public static final int QUEST_PROGRESS_OVERLAY_OFFSET_Y = 140;

    public static final int FAMILIAR_SELECT_WINDOW_OFFSET_X = -202;
    public static final int FAMILIAR_SELECT_WINDOW_OFFSET_Y = -4;

    /**
     * The X centre is final, but its Y partner on the next line is not, so only the vertical
     * centre can be changed at runtime.
     */
    public static final int FAMILIAR_MODEL_CENTER_X = 0;
    public static int FAMILIAR_MODEL_CENTER_Y = 0;

    public static final int SORT_BUTTON_WIDTH = 22;
    public static final int SORT_BUTTON_HEIGHT = 18;
    public static final int SORT_BUTTON_OFFSET_X = -68;
    public static final int SORT_BUTTON_OFFSET_Y = -120;
    public static final int PACK_BUTTON_WIDTH = 22;
    public static final int PACK_BUTTON_HEIGHT = 18;
    public static final int PACK_BUTTON_OFFSET_X = 48;
    public static final int PACK_BUTTON_OFFSET_Y = -120;

    public static final int XP_BUTTON_WIDTH = 17;
    public static final int XP_BUTTON_HEIGHT = 17;
    public static final int XP_BUTTON_FAMILIAR_Y = -118;
    /**
     * The three slot rows step by 53 (-67, -14, 39), the same values as ABILITY_SLOT1_Y through
     * ABILITY_SLOT3_Y. The XP buttons and ability slots stay aligned row by row only if both sets
     * are edited together.
     */
    public static final int XP_BUTTON_SLOT1_Y = -67;
    public static final int XP_BUTTON_SLOT2_Y = -14;
    public static final int XP_BUTTON_SLOT3_Y = 39;
    public static final int XP_BUTTON_SHARED_X = 250;
    public static final int XP_TEXT_OFFSET_X = 1;
    public static final int XP_TEXT_OFFSET_Y = -2;
    public static final float XP_TEXT_SCALE = 0.75f;
    public static final int ABILITY_SLOT_X = 138;
    public static final int ABILITY_SLOT1_Y = -67;
    public static final int ABILITY_SLOT2_Y = -14;
    public static final int ABILITY_SLOT3_Y = 39;
    /**
     * A slot 49 high on a 53-pixel step leaves a 4-pixel gap between consecutive slots.
     */
    public static final int ABILITY_SLOT_WIDTH = 129;
    public static final int ABILITY_SLOT_HEIGHT = 49;
    /**
     * The title sits 4 pixels down inside the box and the description 14 pixels down, leaving 10
     * pixels for the title line. The locked-familiar text below uses the same offsets.
     */
    public static final int ABILITY_QUEST_TITLE_X = 4;
    public static final int ABILITY_QUEST_TITLE1_Y = 4;
    public static final int ABILITY_QUEST_DESCRIPTION_X = 4;
    public static final int ABILITY_QUEST_DESCRIPTION1_Y = 14;
    public static final int LOCKED_FAMILIAR_QUEST_TITLE_X = 4;
    public static final int LOCKED_FAMILIAR_QUEST_TITLE_Y = 4;
    public static final int LOCKED_FAMILIAR_QUEST_DESCRIPTION_X = 4;
    public static final int LOCKED_FAMILIAR_QUEST_DESCRIPTION_Y = 14;
    public static final int LOCKED_FAMILIAR_BOX_HEIGHT = 47;

    public static final int XP_BAR_OFFSET_X = 209;
    public static final int XP_BAR_OFFSET_Y = 100;
    public static final int XP_BAR_WIDTH = 200;
    public static final float XP_BAR_SCALE = 0.76f;
    /**
     * These colours are written as six hex digits, so their top byte is zero. In contrast, the
     * stats box colours in FamiliarsServerMenuConfig set that byte.
     */
    public static final int XP_BAR_NUMBER_COLOR = 0xA0D86D;

    public static final int ABILITY_TITLE_COLOR = 0xFFAA00;
    public static final int ABILITY_QUEST_DESCRIPTION_COLOR = 0xFFFFFF;
    public static final int DESC_TEXT_WRAP_WIDTH = 22;
    public static final int ABILITY_TYPE_ICON_SIZE = 17;
    public static final int ABILITY_TYPE_ICON_OFFSET_Y = 18;
    /**
     * Holds a dotted key string rather than the wording shown to the player.
     */
    public static final String NOT_ENOUGH_XP_MESSAGE_KEY = "screen.familiarsmod.xp_button.not_enough_xp";
}
