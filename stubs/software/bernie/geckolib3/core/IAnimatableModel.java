// Stand-in for GeckoLib's IAnimatableModel: only the members familiarsmod calls.
package software.bernie.geckolib3.core;

import software.bernie.geckolib3.core.event.predicate.AnimationEvent;

public interface IAnimatableModel<E> {
    void setCustomAnimations(E animatable, int instanceId, AnimationEvent animationEvent);
}
