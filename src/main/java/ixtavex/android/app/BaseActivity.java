package ixtavex.android.app;

import android.app.Activity;

/**
 * Plain base of the screens that draw no action bar of their own.
 */
public class BaseActivity extends Activity {
}
