// Stand-in for GeckoLib's GeckoLib: only the members familiarsmod calls.
package software.bernie.geckolib3;

public class GeckoLib {
}
