package mifx.miui.v5.widget;

/**
 * Follows an animation: its start, each step with its progress, and its stop.
 */
public interface AnimationListener {
    void onUpdate(float progress);

    void onStart();

    void onStop();
}
