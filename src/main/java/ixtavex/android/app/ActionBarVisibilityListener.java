/*
 * Callback pair for being told that an action bar was shown or hidden.
 */
package ixtavex.android.app;

public interface ActionBarVisibilityListener {

    public void onActionBarShow();

    public void onActionBarHide();

}
