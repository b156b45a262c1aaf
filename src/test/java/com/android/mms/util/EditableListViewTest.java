package com.android.mms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditableListViewTest {
    @Test
    public void editModeChecksTappedItemsAndUnchecksAllOnExit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditableListView list = new EditableListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        activity.setContentView(list);
        list.layout(0, 0, 480, 800);
        final List<Integer> counts = new ArrayList<Integer>();
        list.setEditModeListener(new EditableListView.EditModeListener() {
            public void onCheckStateChanged(EditableListView.EditableListViewCheckable checkable) {
                counts.add(checkable.count());
            }
            public void onVisibleViewCheckStateChanged(View view, boolean checked) {
            }
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return true;
            }
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        list.performItemClick(null, 2, 2);
        EditableListView.EditableListViewCheckable checkable = list.getEditableListViewCheckable();
        assertEquals(2, checkable.count());
        assertTrue(checkable.getCheckedItemInIds().contains(2L));
        checkable.checkAll();
        assertTrue(checkable.isAllChecked());
        list.exitEditMode();
        assertEquals(0, checkable.count());
        assertEquals(3, counts.size());
    }
}
