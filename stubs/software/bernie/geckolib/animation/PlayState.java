// Stand-in for GeckoLib 4's PlayState: what an animation handler decides each frame.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
