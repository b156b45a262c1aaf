/*
 * Backs a pager with fragments, one per registered tab. A tab is registered with a tag, a class
 * and arguments, and its fragment is created lazily the first time it is shown, then reused.
 * instantiateItem and destroyItem only queue attach, add and detach calls in one shared
 * transaction; nothing happens until finishUpdate commits and runs it. Subclasses decide which
 * tabs are enabled.
 */
package com.xiaomi.photo.picker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import mifx.miui.v5.view.PagerAdapter;

import java.util.ArrayList;

public abstract class FragmentTabAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private Context mContext;
    /**
     * Pending pager transaction, opened by the first instantiateItem or destroyItem call and reset
     * to null by finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private ArrayList<FragmentTab> mFragmentInfos = new ArrayList<FragmentTab>();

    public FragmentTabAdapter(FragmentManager fm, Context context) {
        mFragmentManager = fm;
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment f = getFragment(position, true);
        // A fragment that already has a manager was added before and then detached, so it only
        // needs re-attaching; a new one is added under the tab's tag, which lets findFragmentByTag
        // locate it later.
        if (f.getFragmentManager() != null) {
            mCurTransaction.attach(f);
        } else {
            mCurTransaction.add(container.getId(), f, mFragmentInfos.get(position).tag);
        }

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Detaching keeps the fragment in the manager, so instantiateItem can re-attach it instead
        // of building a new one.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing while allowing state loss avoids the exception a normal commit throws
            // after the activity has saved its state; executePendingTransactions applies the
            // changes immediately.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Checks the cached fragment first, then the manager by tag. Only when init is true does it
     * create a fragment, so with init false the result may be null.
     */
    Fragment getFragment(int position, boolean init) {
        FragmentTab info = mFragmentInfos.get(position);
        if (info.fragment == null) {
            info.fragment = mFragmentManager.findFragmentByTag(info.tag);
            if (info.fragment == null && init) {
                // If there is no existed fragment binded to this FragmentTab,
                // and we allow this method to create one, then do that. Note
                // that mArgs need to be copied to fragment.
                info.fragment = Fragment.instantiate(mContext, info.mFragmentClass.getName(),
                        info.mArgs);
                // Class and arguments are no longer needed once the fragment exists.
                info.mFragmentClass = null;
                info.mArgs = null;
            }
        }
        return info.fragment;
    }

    @Override
    public int getCount() {
        return mFragmentInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Tags should be unique, because getFragment looks fragments up by tag and a second tab with a
     * used tag would get the first tab's fragment.
     */
    public void addTab(String tag, Class<? extends Fragment> cls, Bundle args) {
        mFragmentInfos.add(new FragmentTab(this, tag, cls, args));
        notifyDataSetChanged();
    }

    public abstract boolean isTabEnabled(int position);

    /**
     * Positions at or past the end are ignored. Only a fragment that already exists is removed,
     * because getFragment is called with init false.
     */
    public void removeTab(int position) {
        if (position < mFragmentInfos.size()) {
            detachFragment(getFragment(position, false));
            mFragmentInfos.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The removal runs in its own transaction that executes at once, separate from the pager's
     * pending one; a null fragment or one without a manager is skipped.
     */
    private void detachFragment(Fragment f) {
        if (f != null) {
            FragmentManager fm = f.getFragmentManager();
            if (fm != null) {
                // The fragment is included in FragmentManager, so remove it
                // from FragmentManager
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
    }
}
