// Stand-in for GeckoLib's AnimationFactory: nothing is animated, so it keeps nothing.
package software.bernie.geckolib3.core.manager;

import software.bernie.geckolib3.core.IAnimatable;

public class AnimationFactory {
    public AnimationFactory(IAnimatable animatable) {
    }
}
