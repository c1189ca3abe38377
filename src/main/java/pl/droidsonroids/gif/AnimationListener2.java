package pl.droidsonroids.gif;

/**
 * Listener for GIF animation loop completion.
 */
public interface AnimationListener2 {
    /**
     * This method is invoked every time when end of GIF animation is reached.
     *
     * @param loopNumber number of GIF loops which already have been executed
     */
    void onAnimationCompleted(int loopNumber);
}
