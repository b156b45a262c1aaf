package mifx.miui.v5.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.ActionBarButtons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditableListViewTest {
    public static class Screen extends ActionBarActivity implements AbsListView.MultiChoiceModeListener {
        EditableListView list;
        ActionMode mode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            list = new EditableListView(this);
            list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(this);
            list.setAdapter(new ArrayAdapter<String>(this, 0, new String[] {"Alice", "Bob", "Carol"}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LinearLayout row = new LinearLayout(getContext());
                    CheckBox box = new CheckBox(getContext());
                    box.setId(android.R.id.checkbox);
                    row.addView(box);
                    TextView name = new TextView(getContext());
                    name.setText(getItem(position));
                    row.addView(name);
                    return row;
                }
            });
            setContentView(list);
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            this.mode = mode;
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            this.mode = null;
        }

        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }
    }

    private static void clickBarButton(Screen screen, String title) {
        ActionBarButtons.find(screen.getWindow().getDecorView(), title).performClick();
    }

    @Test
    public void editModeShowsCheckBoxesCountsRowsAndTogglesSelectAll() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        EditableListView list = screen.list;
        list.setItemChecked(1, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.isInActionMode());
        assertEquals("1 selected", screen.mode.getTitle().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(android.R.id.checkbox).getVisibility());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(android.R.id.checkbox)).isChecked());

        clickBarButton(screen, "Select all");
        assertEquals(3, list.getCheckedItemCount());
        clickBarButton(screen, "Deselect all");
        assertEquals(0, list.getCheckedItemCount());
        assertTrue(list.isInActionMode());

        clickBarButton(screen, screen.getString(android.R.string.cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isInActionMode());
        assertNull(screen.mode);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(android.R.id.checkbox).getVisibility());
    }
}
