// Stand-in for GeckoLib's IAnimatableModel: only the members familiarsmod calls.
package software.bernie.geckolib3.core;

public interface IAnimatableModel {
}
