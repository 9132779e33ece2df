// Stand-in for GeckoLib's AnimationBuilder: the animations to play. Nothing is animated, so none are kept.
package software.bernie.geckolib3.core.builder;

public class AnimationBuilder {
    public AnimationBuilder addAnimation(String name, boolean loop) {
        return this;
    }
}
