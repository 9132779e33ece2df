// Stand-in for GeckoLib's PlayState: only the members familiarsmod calls.
package software.bernie.geckolib3.core;

public enum PlayState {
    CONTINUE,
    STOP
}
