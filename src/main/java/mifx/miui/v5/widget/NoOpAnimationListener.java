/*
 * AnimationListener whose update, start and stop callbacks all do nothing.
 */
package mifx.miui.v5.widget;

public class NoOpAnimationListener implements AnimationListener {

    @Override
    public void onUpdate(float r) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

}
