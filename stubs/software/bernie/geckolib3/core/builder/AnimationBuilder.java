// Stand-in for GeckoLib's AnimationBuilder: the list of animations to play, in order.
package software.bernie.geckolib3.core.builder;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final List<String> animations = new ArrayList<>();
    private final List<Boolean> loops = new ArrayList<>();

    public AnimationBuilder addAnimation(String name, boolean loop) {
        animations.add(name);
        loops.add(loop);
        return this;
    }
}
