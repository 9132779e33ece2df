// Stand-in for Forge's BabyEntitySpawnEvent: only the members familiarsmod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted when two animals have young. */
public class BabyEntitySpawnEvent extends Event {
    /**
     * Unlike Forge's, no parents and not cancelable.
     */
    private final AgeableMob child;
    private final Player causedByPlayer;

    public BabyEntitySpawnEvent(AgeableMob child, Player causedByPlayer) {
        this.child = child;
        this.causedByPlayer = causedByPlayer;
    }

    public AgeableMob getChild() {
        return child;
    }

    /** the player who bred the parents, or null */
    public Player getCausedByPlayer() {
        return causedByPlayer;
    }
}
