/*
 * Moves an entity to a player-relative point, rotating the x/z offset by one player angle and
 * shifting the height by another.
 */
package net.eltario.familiarsmod.familiars.util.helper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class SyncFamiliarPosition {

    public void updatePositionRelativeToPlayer(Entity entity, Player player, double xOffset, double yOffset, double zOffset) {
        double playerYaw = Math.toRadians(player.m_146908_());
        double playerPitch = Math.toRadians(player.m_146909_());
        // At 90 degrees the offset drops by 1.3; at 0 it is unchanged.
        yOffset -= Math.sin(playerPitch) * 1.3;

        if (player.m_6069_()) {
            yOffset -= 1.0;
        }

        // Standard 2D rotation: at 90 degrees the offset (x=1, z=0) becomes (0, +1) around the
        // player.
        double desiredX = player.m_20185_() + xOffset * Math.cos(playerYaw) - zOffset * Math.sin(playerYaw);
        double desiredY = player.m_20186_() + yOffset + 0.2f;
        double desiredZ = player.m_20189_() + xOffset * Math.sin(playerYaw) + zOffset * Math.cos(playerYaw);

        entity.m_6034_(desiredX, desiredY, desiredZ);

        if (entity.m_20159_()) {
            entity.m_20201_().m_19877_();
        }
    }
}
