package mifx.com.miui.internal.v5.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;
import mifx.miui.v5.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPagerTest {
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("name"));
            return text;
        }
    }

    public static class Screen extends ActionBarActivity {
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(android.R.id.tabcontent);
            setContentView(pager);
        }
    }

    private static Bundle name(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        return args;
    }

    @Test
    public void choosingATabPagesToItsFragmentAndPagingSelectsTheTab() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        TabPager tabs = new TabPager(screen, screen.pager);
        tabs.addTab("Inbox", "inbox", Page.class, name("inbox page"), false);
        ActionBar.Tab sent = tabs.addTab("Sent", "sent", Page.class, name("sent page"), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.getActionBar().getTabCount());
        assertNotNull(screen.getFragmentManager().findFragmentByTag("sent"));

        sent.select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.pager.getCurrentItem());

        screen.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.getActionBar().getSelectedNavigationIndex());
        assertEquals("inbox page", ((TextView) screen.getFragmentManager().findFragmentByTag("inbox").getView()).getText().toString());
    }
}
