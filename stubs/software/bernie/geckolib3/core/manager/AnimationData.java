// Stand-in for GeckoLib's AnimationData: only the members familiarsmod calls.
package software.bernie.geckolib3.core.manager;

public class AnimationData {
}
