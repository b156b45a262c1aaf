package com.xiaomi.mmslite.xmsf.account.ui;

import android.preference.Preference;

import java.util.Comparator;

/**
 * Orders the sync preferences as the fragment lists their authorities; others come last.
 */
class PreferenceOrderComparator implements Comparator<Preference> {
    final MiCloudSettingsFragment fragment;

    PreferenceOrderComparator(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Preference lhs, Preference rhs) {
        return index(lhs).compareTo(index(rhs));
    }

    private Integer index(Preference preference) {
        Integer index = fragment.mAuthorityIndex.get(preference.getKey());
        return index == null ? MiCloudSettingsFragment.sMaxValue : index;
    }
}
