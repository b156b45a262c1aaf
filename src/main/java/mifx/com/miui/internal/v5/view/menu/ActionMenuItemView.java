package mifx.com.miui.internal.v5.view.menu;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuView;

/**
 * A menu item view that hands its clicks to an item invoker.
 */
public interface ActionMenuItemView extends MenuView.ItemView {
    void setItemInvoker(MenuBuilder.ItemInvoker invoker);
}
