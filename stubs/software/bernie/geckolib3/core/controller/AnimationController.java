// Stand-in for GeckoLib's AnimationController: nothing is animated, so the predicate is never run and an animation
// set on it is dropped.
package software.bernie.geckolib3.core.controller;

import software.bernie.geckolib3.core.IAnimatable;
import software.bernie.geckolib3.core.PlayState;
import software.bernie.geckolib3.core.builder.AnimationBuilder;
import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

public class AnimationController<T extends IAnimatable> {
    public AnimationController(T animatable, String name, float transitionLength, IAnimationPredicate<T> predicate) {
    }

    public void setAnimation(AnimationBuilder builder) {
    }

    @FunctionalInterface
    public interface IAnimationPredicate<P extends IAnimatable> {
        PlayState test(AnimationEvent<P> event);
    }
}
