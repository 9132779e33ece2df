// Stand-in for GeckoLib's AnimationData: nothing is animated, so the controllers it is given are not kept.
package software.bernie.geckolib3.core.manager;

import software.bernie.geckolib3.core.controller.AnimationController;

public class AnimationData {
    public void addAnimationController(AnimationController<?> controller) {
    }
}
