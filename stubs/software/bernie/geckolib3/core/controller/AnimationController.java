// Stand-in for GeckoLib's AnimationController: only the members familiarsmod calls.
package software.bernie.geckolib3.core.controller;

public class AnimationController {
}
