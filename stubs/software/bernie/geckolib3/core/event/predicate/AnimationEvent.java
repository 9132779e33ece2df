// Stand-in for GeckoLib's AnimationEvent: only the members familiarsmod calls.
package software.bernie.geckolib3.core.event.predicate;

public class AnimationEvent {
}
