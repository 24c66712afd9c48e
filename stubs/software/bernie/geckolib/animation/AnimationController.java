// Stand-in for GeckoLib 4's AnimationController: asks its handler each frame which animation plays.
package software.bernie.geckolib.animation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    @Nullable
    private RawAnimation currentAnimation;
    private boolean playing;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }
    public T getAnimatable() { return animatable; }

    /** The animation last set by the handler; kept (but not playing) after a STOP. */
    @Nullable
    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }

    /** True when the last process call returned CONTINUE with an animation set. */
    public boolean isPlaying() { return playing; }

    public void setAnimation(@Nullable RawAnimation animation) {
        this.currentAnimation = animation;
    }

    /** Runs the handler once for this frame and records whether an animation is playing. */
    public PlayState process(float partialTick) {
        PlayState result = handler.handle(new AnimationState<>(animatable, partialTick, this));
        playing = result == PlayState.CONTINUE && currentAnimation != null;
        return result;
    }
}
