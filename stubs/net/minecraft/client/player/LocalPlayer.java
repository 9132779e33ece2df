// Stand-in for Minecraft's LocalPlayer: the client's copy of its own player, kept up to date from the server's.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
    }

    private int sentLevel = -1;
    private float sentProgress = -1;

    /** What the server tells the client of its player each tick: position, XP (only when the server's changed, as the
     *  game sends it) and the level's game time. */
    public void follow(ServerPlayer serverPlayer) {
        m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        if (serverPlayer.f_36078_ != sentLevel || serverPlayer.f_36080_ != sentProgress) {
            sentLevel = serverPlayer.f_36078_;
            sentProgress = serverPlayer.f_36080_;
            f_36078_ = sentLevel;
            f_36080_ = sentProgress;
        }
        f_19853_.setGameTime(serverPlayer.f_19853_.m_46467_());
    }
}
