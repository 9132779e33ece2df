// Stand-in for Minecraft's LevelResource: only the members familiarsmod calls.
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public class LevelResource {
    /** the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");
    /** the player data folder */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
