package mifx.miui.v5.view;

/**
 * Marks a callback that wants the search bar: its action mode is a SearchActionMode.
 */
public interface ActionModeCallback extends MiuiActionModeCallback {
}
