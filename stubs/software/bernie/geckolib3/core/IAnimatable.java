// Stand-in for GeckoLib's IAnimatable: only the members familiarsmod calls.
package software.bernie.geckolib3.core;

public interface IAnimatable {
}
