// Stand-in for GeckoLib's GeoEntityRenderer: only the members familiarsmod calls.
package software.bernie.geckolib3.renderers.geo;

import net.minecraft.client.renderer.entity.EntityRenderer;

public class GeoEntityRenderer extends EntityRenderer {
}
