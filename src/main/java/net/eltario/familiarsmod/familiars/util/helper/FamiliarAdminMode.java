/*
 * Holds one JVM-wide admin flag, false until set and shared by all players.
 */
package net.eltario.familiarsmod.familiars.util.helper;

public class FamiliarAdminMode {
    private static boolean adminMode = false;

    public static boolean isAdminMode() {
        return adminMode;
    }

    public static void setAdminMode(boolean mode) {
        adminMode = mode;
    }
}
