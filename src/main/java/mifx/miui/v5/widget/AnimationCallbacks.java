/*
 * Interface with two no-argument callbacks for animation start and end.
 */
package mifx.miui.v5.widget;

public interface AnimationCallbacks {
    public void onAnimationEnd();

    public void onAnimationStart();
}
