/*
 * Shows a secondary action-menu item as plain text. Only title and enabled state are taken from
 * the MenuItemImpl; icon, checkable and checked calls are ignored, and showsIcon reports false.
 * Clicks not consumed by a click listener go to the ItemInvoker set through setInvoker.
 */
package mifx.com.miui.internal.v5.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder.ItemInvoker;
import com.android.internal.view.menu.MenuView.ItemView;
import com.android.internal.view.menu.MenuItemImpl;

public class ActionMenuSecondaryItemView extends TextView implements ItemView {
    private ItemInvoker invoker;
    private MenuItemImpl item;

    public ActionMenuSecondaryItemView(Context context) {
        super(context);
    }

    public ActionMenuSecondaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionMenuSecondaryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(MenuItemImpl item, int menuType) {
        this.item = item;
        setTitle(item.getTitle());
        // setIcon is a no-op in this class, so the item's icon is fetched but never shown.
        setIcon(item.getIcon());
        setEnabled(item.isEnabled());
    }

    @Override
    public MenuItemImpl getItemData() {
        return this.item;
    }

    @Override
    public void setTitle(CharSequence title) {
        // setText is skipped when the text is unchanged; TextUtils.equals compares contents and
        // treats two nulls as equal.
        if (!TextUtils.equals(getText(), title)) setText(title);
    }

    @Override
    public void setCheckable(boolean checkable) {
    }

    @Override
    public void setIcon(Drawable icon) {
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean performClick() {
        // When no click listener handled the click, the item is invoked and the click sound is
        // played here, since super played none.
        boolean handled = super.performClick();
        if (!handled && this.invoker != null && this.invoker.invokeItem(this.item)) {
            playSoundEffect(SoundEffectConstants.CLICK);
            handled = true;
        }
        return handled;
    }

    /**
     * The invoker is set only through this method; until it is called, unconsumed clicks return
     * false.
     */
    public void setInvoker(ItemInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    /** Shortcuts are not shown. */
    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public boolean showsIcon() {
        return false;
    }
}
