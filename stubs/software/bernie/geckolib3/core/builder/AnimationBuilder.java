// Stand-in for GeckoLib's AnimationBuilder: only the members familiarsmod calls.
package software.bernie.geckolib3.core.builder;

public class AnimationBuilder {
}
