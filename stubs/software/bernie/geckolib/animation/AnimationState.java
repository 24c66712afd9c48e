// Stand-in for GeckoLib 4's AnimationState: what an animation handler is given each frame.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick, AnimationController<T> controller) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.controller = controller;
    }

    public T getAnimatable() { return animatable; }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    /** Sets the controller's animation and returns CONTINUE, for a one-line handler. */
    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }

}
