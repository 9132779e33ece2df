// Stand-in for GeckoLib's GeckoLib: only the members familiarsmod calls.
package software.bernie.geckolib3;

public class GeckoLib {
    // Nothing to set up: there is no model loading or rendering in the stand-in.
    public static void initialize() {
    }
}
