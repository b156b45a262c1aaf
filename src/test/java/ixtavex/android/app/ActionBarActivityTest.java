package ixtavex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.v5.view.ActionModeCallback;
import mifx.miui.v5.view.EditActionMode;
import mifx.miui.v5.view.SearchActionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {
    public static class Screen extends ActionBarActivity {
        final List<Integer> selected = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("Bookmarks");
            setContentView(new TextView(this));
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(Menu.NONE, 7, Menu.NONE, "Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            return super.onOptionsItemSelected(item);
        }
    }

    static class Edit implements ActionMode.Callback {
        final List<Integer> clicked = new ArrayList<Integer>();
        boolean destroyed;

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ((EditActionMode) mode).setButton(android.R.id.button2, android.R.string.selectAll);
            mode.setTitle("1 selected");
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            clicked.add(item.getItemId());
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            destroyed = true;
        }
    }

    static class Search extends Edit implements ActionModeCallback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            ((SearchActionMode) mode).getSearchView().setText("bank");
            return true;
        }
    }

    @Test
    public void theBarShowsTitleAndMenuItemsAndAnItemClickReachesTheScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(screen.getMiuiActionBar());
        assertEquals("Bookmarks", screen.getMiuiActionBar().getTitle().toString());
        View decor = screen.getWindow().getDecorView();
        ActionMenuItemView delete = ActionBarButtons.find(decor, "Delete");
        assertNotNull(delete);
        delete.performClick();
        assertEquals(7, (int) screen.selected.get(0));
    }

    @Test
    public void editModeHandsOutItsButtonsAndSearchModeItsTextField() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Edit edit = new Edit();
        ActionMode mode = screen.startActionMode(edit);
        assertTrue(mode instanceof EditActionMode);
        View decor = screen.getWindow().getDecorView();
        ActionBarButtons.find(decor, screen.getString(android.R.string.selectAll)).performClick();
        assertEquals(android.R.id.button2, (int) edit.clicked.get(0));

        Search search = new Search();
        SearchActionMode searchMode = (SearchActionMode) screen.startActionMode(search);
        assertTrue(edit.destroyed);
        assertEquals("bank", searchMode.getSearchView().getText().toString());
        searchMode.finish();
        assertTrue(search.destroyed);
        assertNull(screen.mActionMode);
    }
}
