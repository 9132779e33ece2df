// Stand-in for Minecraft's EntityRenderDispatcher: only the members familiarsmod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    // getRenderer: no entity renderers are set up in the stand-in (nothing is drawn), so there is none.
    public EntityRenderer<?> m_114382_(Entity entity) {
        return null;
    }
}
