/*
 * Callback that receives the index of a pager page after it is selected.
 */
package com.xiaomi.photo.picker;

public interface PageSelectedListener {

    void onPageSelected(int position);
}
