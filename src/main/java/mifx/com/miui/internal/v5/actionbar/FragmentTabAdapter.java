package mifx.com.miui.internal.v5.actionbar;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mifx.miui.v5.view.PagerAdapter;

/**
 * The pages of a TabPager: one fragment per tab, made when its page is first needed and detached
 * (not removed) when paged away. A page's transactions are committed together in finishUpdate.
 */
class FragmentTabAdapter extends PagerAdapter {
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private FragmentTransaction mTransaction;

    FragmentTabAdapter(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    /** hasActionMenu tells whether the tab's page brings action items of its own. */
    void addTab(String tag, Class<? extends Fragment> fragmentClass, Bundle args, ActionBar.Tab tab,
            boolean hasActionMenu) {
        mTabs.add(new TabInfo(this, tag, fragmentClass, args, tab, hasActionMenu));
        notifyDataSetChanged();
    }

    ActionBar.Tab getTabAt(int position) {
        return mTabs.get(position).tab;
    }

    boolean getPageFlag(int position) {
        return mTabs.get(position).attached;
    }

    /** The tab's fragment: kept, else found by tag, else made only when init is set. */
    Fragment getFragment(int position, boolean init) {
        TabInfo info = mTabs.get(position);
        if (info.fragment == null) {
            info.fragment = mFragmentManager.findFragmentByTag(info.tag);
            if (info.fragment == null && init) {
                info.fragment = Fragment.instantiate(mContext, info.fragmentClass.getName(), info.args);
            }
        }
        return info.fragment;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getFragment(position, true);
        if (fragment.getFragmentManager() != null) {
            mTransaction.attach(fragment);
        } else {
            mTransaction.add(container.getId(), fragment, mTabs.get(position).tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
