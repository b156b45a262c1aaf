/*
 * Shows a primary action-menu item as a button with its icon drawn above the text. initialize
 * copies title, icon, checkable, checked and enabled state from the MenuItemImpl, and checked
 * state is displayed through the view's selected state. A click not consumed by an ordinary click
 * listener is passed to the ItemInvoker, which runs the item.
 */
package mifx.com.miui.internal.v5.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Button;

import com.android.internal.view.menu.MenuBuilder.ItemInvoker;
import com.android.internal.view.menu.MenuItemImpl;

public class ActionMenuPrimaryItemButton extends Button
        implements ActionMenuItemView {
    /**
     * Null until setItemInvoker is called; until then only an attached click listener reacts to
     * clicks.
     */
    private ItemInvoker invoker;
    private MenuItemImpl item;
    private boolean checkable;

    public ActionMenuPrimaryItemButton(Context context) {
        this(context, null, 0);
    }

    public ActionMenuPrimaryItemButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionMenuPrimaryItemButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(MenuItemImpl item, int menuType) {
        this.item = item;
        // Clears selection left from a previous item. setCheckable must run before setChecked,
        // which does nothing unless checkable is true, so a non-checkable item stays unselected.
        setSelected(false);
        setTitle(item.getTitle());
        setIcon(item.getIcon());
        setCheckable(item.isCheckable());
        setChecked(item.isChecked());
        setEnabled(item.isEnabled());
    }

    @Override
    public MenuItemImpl getItemData() {
        return this.item;
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(title);
    }

    @Override
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        // A checked, checkable item is shown as selected; for a non-checkable item the call is
        // ignored.
        if (this.checkable) setSelected(checked);
    }

    @Override
    public void setIcon(Drawable icon) {
        // A null icon, or the drawable already on top, is ignored, so passing null keeps the
        // previous icon.
        if (getCompoundDrawables()[1] != icon && null != icon) {
            // setCompoundDrawables needs explicit bounds. Here they are the intrinsic size shifted
            // one pixel down, so a 48×48 icon gets (0, 1, 48, 49).
            icon.setBounds(0, 1, icon.getIntrinsicWidth(), icon.getIntrinsicHeight() + 1);
            setCompoundDrawables(null, icon, null, null);
        }
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean performClick() {
        // super.performClick returns true only when an OnClickListener ran. Otherwise the item is
        // invoked, and the click sound is played here because no listener played it.
        boolean handled = super.performClick();
        if (!handled && this.invoker != null && this.invoker.invokeItem(this.item)) {
            playSoundEffect(SoundEffectConstants.CLICK);
            handled = true;
        }
        return handled;
    }

    @Override
    public void setItemInvoker(ItemInvoker invoker) {
        this.invoker = invoker;
    }

    /** Shortcuts are not shown. */
    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public boolean showsIcon() {
        return true;
    }
}
