/*
 * Receives a photo's file path after each click on its checkbox, whether the photo ended up
 * selected or not.
 */
package com.xiaomi.photo.picker;

public interface SelectionListener {

    void onSelected(String value);
}
