// Stand-in for GeckoLib's AnimationFactory: only the members familiarsmod calls.
package software.bernie.geckolib3.core.manager;

public class AnimationFactory {
}
