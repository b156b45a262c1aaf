/*
 * One-method callback that receives a ListView to configure.
 */
package ixtavex.android.app;

import android.widget.ListView;

public interface ListViewPreparer {
    void onPrepareListView( ListView listView);
}
