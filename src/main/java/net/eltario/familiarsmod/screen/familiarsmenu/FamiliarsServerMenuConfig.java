/*
 * Holds layout, colour and label settings for the server familiars menu. These cover a button grid
 * inside a scroll panel, filter buttons, enable-all and disable-all buttons, a stats box, a back
 * button and a familiar preview window. All fields are public static and mutable except the three
 * ABILITY_SLOT Y values at the end. Any code can reassign the mutable ones at runtime, and readers
 * pick up the change.
 */
package net.eltario.familiarsmod.screen.familiarsmenu;

public class FamiliarsServerMenuConfig {
    public static int WINDOW_OFFSET_X = -202;
    public static int WINDOW_OFFSET_Y = 0;

    public static int SCROLL_PANEL_WIDTH = 138;
    public static int SCROLL_PANEL_HEIGHT = 200;
    public static int SCROLL_PANEL_OFFSET_X = 2;
    public static int SCROLL_PANEL_OFFSET_Y = 10;

    /**
     * If each button takes its size plus padding, three per row span 3 × (36 + 4) = 120 pixels.
     * With the 8-pixel grid offset that reaches 128, which is inside the 138-wide scroll panel.
     */
    public static int BUTTON_SIZE = 36;
    public static int BUTTON_PADDING = 4;
    public static int BUTTONS_PER_ROW = 3;
    public static int BUTTON_GRID_OFFSET_X = 8;
    public static int BUTTON_GRID_OFFSET_Y = 0;

    public static int STATUS_FILTER_BUTTON_SIZE = 22;
    /**
     * These positions equal SORT_BUTTON and PACK_BUTTON offsets in FamiliarsMenuConfig (-68, -120
     * and 48, -120), so the filters land on the same spots as on that screen when the same origin
     * is used.
     */
    public static int STATUS_FILTER_BUTTON_X = -68;
    public static int STATUS_FILTER_BUTTON_Y = -120;
    public static int PACK_FILTER_BUTTON_SIZE = 22;
    public static int PACK_FILTER_BUTTON_X = 48;
    public static int PACK_FILTER_BUTTON_Y = -120;
    public static int ENABLE_ALL_BUTTON_WIDTH = 60;
    public static int ENABLE_ALL_BUTTON_HEIGHT = 20;
    /**
     * Enable-all starts at -61 and is 60 wide, so it ends at -1, exactly where disable-all starts.
     * The two buttons sit edge to edge on row 128 as long as widths and X values change together.
     */
    public static int ENABLE_ALL_BUTTON_X = -61;
    public static int ENABLE_ALL_BUTTON_Y = 128;
    public static int DISABLE_ALL_BUTTON_WIDTH = 60;
    public static int DISABLE_ALL_BUTTON_HEIGHT = 20;
    public static int DISABLE_ALL_BUTTON_X = -1;
    public static int DISABLE_ALL_BUTTON_Y = 128;
    public static int TOGGLE_SIZE = 16;
    public static int TOGGLE_OFFSET_X = -18;
    public static int TOGGLE_OFFSET_Y = 2;
    public static int SCROLLBAR_WIDTH = 4;
    public static int SCROLLBAR_RIGHT_OFFSET = 6;
    public static int TITLE_OFFSET_Y = -115;

    public static int STATS_BOX_Y = -150;
    public static int STATS_BOX_HEIGHT = 20;
    public static int STATS_BOX_PADDING = 4;
    /**
     * 0x80000000 is above Integer.MAX_VALUE, so this int holds a negative value. Java accepts it
     * because a hex literal is read as a 32-bit pattern.
     */
    public static int STATS_BOX_BG_COLOR = 0x80000000;
    public static int STATS_BOX_BORDER_COLOR = 0x40FFFFFF;
    public static int STATS_TEXT_COLOR = 0xFFFFFF;
    public static int ENABLED_TEXT_COLOR = 0x55FF55;
    public static int DISABLED_TEXT_COLOR = 0xFF5555;
    public static int FILTERED_TEXT_COLOR = 0xFFFF55;
    /**
     * These labels are literal display strings, unlike the message key used in
     * FamiliarsMenuConfig.
     */
    public static String ALL_FILTER_TEXT = "Show All";
    public static String ENABLED_FILTER_TEXT = "Show Enabled";
    public static String DISABLED_FILTER_TEXT = "Show Disabled";
    public static String PACK_FILTER_PREFIX = "Pack: ";
    public static String ALL_PACKS_VALUE = "ALL";
    public static String STATUS_ALL = "A";
    public static String STATUS_ENABLED = "E";
    public static String STATUS_DISABLED = "D";
    public static String ENABLE_ALL_TEXT = "Enable All";
    public static String DISABLE_ALL_TEXT = "Disable All";
    public static int BACK_BUTTON_WIDTH = 52;
    public static int BACK_BUTTON_HEIGHT = 20;
    public static int BACK_BUTTON_OFFSET_Y = 98;
    public static int BACK_BUTTON_OFFSET_X = 205;
    public static String BACK_BUTTON_TEXT = "Back";
    public static int BUTTON_HIGHLIGHT_COLOR = 0x80FFFFFF;
    public static int TOOLTIP_Z_LEVEL = 200;
    public static int ENABLE_ALL_TEXT_COLOR = 0x55FF55;
    public static int DISABLE_ALL_TEXT_COLOR = 0xFF5555;
    public static int BACK_BUTTON_TEXT_COLOR = 0xFFD700;
    public static int TITLE_TEXT_COLOR = 0xFFD700;
    public static int FAMILIAR_WINDOW_WIDTH = 160;
    public static int FAMILIAR_WINDOW_HEIGHT = 180;
    public static int FAMILIAR_WINDOW_Y_OFFSET = -20;
    public static int FAMILIAR_MODEL_CENTER_X = 0;
    public static int FAMILIAR_MODEL_CENTER_Y = 40;
    public static float FAMILIAR_MODEL_SCALE_MULTIPLIER = 30.0F;
    public static int FAMILIAR_NAME_Y_OFFSET = -100;

    /**
     * Each value is 4 below its FamiliarsMenuConfig counterpart (-67, -14, 39) and keeps the same
     * 53-pixel step.
     */
    public static final int ABILITY_SLOT1_Y = -63;
    public static final int ABILITY_SLOT2_Y = -10;
    public static final int ABILITY_SLOT3_Y = 43;
}
