/*
 * Replaces the window's own decor with a layout chosen from theme attributes, and runs a custom
 * action bar, options menu and action mode on top of it. The first call to setContentView,
 * addContentView, getActionBar or onPostCreate goes through initActionBar to installDecor.
 * installDecor empties the platform decor view, inflates the layout chosen by generateLayout and
 * finds the action bar view. Features must be requested with requestFeature before that point,
 * because it throws once the content parent exists. The options menu is a MenuBuilder rebuilt by
 * invalidateOptionsMenu and preparePanel, shown as the action bar overflow or, on the Menu key, as
 * a dialog. Action modes go first to the action bar and otherwise fall back to a standalone mode
 * in the decor's context bar; ActionModeCallbackWrapper clears the shared mActionMode when a mode
 * ends.
 */
package ixtavex.android.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;

import app.util.DeviceQuirks;
import app.util.ProcessKiller;
import com.android.internal.view.StandaloneActionMode;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuDialogHelper;
import com.android.internal.view.menu.MenuPresenter;
import com.android.internal.widget.ActionBarContainer;
import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.ActionBarView;
import ixtavex.compat.state.ActivityStateSaver;
import com.miui.mmslite.R;
import com.xiaomi.common.library.util.DisplayUtils;
import mifx.miui.util.UiThemeHelper;
import mifx.miui.v5.app.MiuiActionBar;

/*
 * 该类主要是实现在原生Activity基础上增加miui的UI支持，包括：
 * 1.V5版本的actionbar功能
 */
public class ActionBarActivity extends Activity implements
        MenuBuilder.Callback,
        MenuPresenter.Callback {

    protected final static int DEFAULT_FEATURES = 0;

    protected static final String TAG = "MiNGActivity";

    protected static final boolean DEBUG = false;
    static final boolean DEBUG_FOR_HIERACHYVIEW = false;

    /**
     * Created by initActionBar only when FEATURE_ACTION_BAR is set in mFeatures; otherwise it
     * stays null, so getActionBar can return null.
     */
    private ixtavex.com.android.internal.app.ActionBarImpl mActionBar = null;
    /**
     * Action bar view found in the inflated layout under R.id.android_action_bar; null when that
     * layout has none.
     */
    private ActionBarView wActionBar;
    /**
     * Options menu created by initializePanelMenu and filled by onCreatePanelMenu; set back to
     * null when the app declines to create a menu.
     */
    MenuBuilder mMenu;

    /**
     * Action view states saved by invalidateOptionsMenu, restored once in the next preparePanel
     * and then cleared.
     */
    private Bundle mMenuFrozenActionViewState;

    /**
     * Container that receives app content; once it is non-null the layout counts as generated and
     * requestFeature throws.
     */
    private ViewGroup mContentParent;
    /**
     * Bitmask with bit (1 << id) per requested feature id, read by hasFeature and set by
     * requestFeature, kept apart from the window's own features.
     */
    private int mFeatures = DEFAULT_FEATURES;
    private ViewGroup mDecor;

    /**
     * Set by invalidateOptionsMenu so that preparePanel calls onCreatePanelMenu again on the
     * existing MenuBuilder.
     */
    private boolean mMenuRefreshContent;
    /**
     * True only after a full successful preparePanel pass; dispatchKeyEvent shows the menu dialog
     * only when it is set.
     */
    private boolean mMenuIsPrepared;

    /**
     * Current action mode, shared with ActionModeCallbackWrapper, which clears it when the mode is
     * destroyed.
     */
    ActionMode mActionMode;
    /**
     * Context bar for standalone action modes, taken from the split layout in installDecor or
     * inflated from a stub in startActionMode.
     */
    ActionBarContextView mActionModeView;
    private MenuInflater mMenuInflater;
    /**
     * Overwritten in installDecor with the split-when-narrow flag before it is read.
     */
    private int mUiOptions = 0;
    /**
     * Last menu passed to onPreparePanel; dispatchKeyEvent wraps it in a dialog.
     */
    private Menu mOptionsMenu;
    /**
     * Reentry guard for checkCloseActionMenu.
     */
    private boolean mClosingActionMenu;

    // 为了Title不提前显示的问题
    private boolean mIsTitleReady = false;

    /**
     * Dialog that shows the options menu after a Menu key press; dismissed in onStop.
     */
    private MenuDialogHelper mOptionsMenuDialog;

    @Override
    public void setContentView(int layoutResId) {
        // The first call builds the decor and content container; later calls empty the container,
        // so the new layout replaces the old one.
        if (mContentParent == null)
          installDecor();
        else
          mContentParent.removeAllViews();
        getLayoutInflater().inflate(layoutResId,
                mContentParent);
        // Notifies the window callback, which for an activity is normally the activity itself,
        // that content changed.
        Window.Callback cb = getWindow().getCallback();
        if (cb != null) {
            cb.onContentChanged();
        }
        // Creates the action bar now that the layout, and with it the action bar view, exists.
        initActionBar();
    }

    @Override
    public void setContentView(View view) {
        // Content fills the container in both directions.
        setContentView(view,  new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns null and changes nothing when there is no action bar or it is not a MiuiActionBar.
     */
    public MiuiActionBar setMiuiActionBarTitle(int titleResId) {
        MiuiActionBar actionBar = getMiuiActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(titleResId);
        }
        return actionBar;
    }
    
    @Override
    public void startActivity(Intent intent) {
        // Calls ProcessKiller.killBackgroundApps with this activity before each launch;
        // startActivityForResult below does the same.
        ProcessKiller.killBackgroundApps(this);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ProcessKiller.killBackgroundApps(this);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentParent == null)
          installDecor();
        else
          mContentParent.removeAllViews();
        mContentParent.addView(view, params);
        Window.Callback cb = getWindow().getCallback();
        if (cb != null) {
            cb.onContentChanged();
        }
        initActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Unlike setContentView, existing content is kept and the view is appended.
        if (mContentParent == null)
          installDecor();
       
        mContentParent.addView(view, params);
        Window.Callback cb = getWindow().getCallback();
        if (cb != null) {
            cb.onContentChanged();
        }
        initActionBar();
    }

    public MiuiActionBar getMiuiActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar instanceof MiuiActionBar)
            return (MiuiActionBar)actionBar;
        return null;
    }

    @Override
    public ActionBar getActionBar() {
        // Builds the decor and action bar on demand, so calling this before setContentView fixes
        // the feature set from theme attributes at that point.
        initActionBar();
        return mActionBar;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Until onPostCreate sets mIsTitleReady, title changes reach only the platform and not the
        // action bar view; installDecor and initActionBar set the title directly instead.
        if (mIsTitleReady && wActionBar != null) {
            wActionBar.setWindowTitle(title);
        }
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        /* 为了Title不提前显示的问题 */
        mIsTitleReady = true;
        // An activity that never sets content still gets the custom decor and action bar here.
        if (mDecor == null) {
            initActionBar();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mActionBar != null) {
            mActionBar.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Show/hide animations run only between onPostResume and onStop; changes made during
        // creation or while stopped take effect without animation.
        if (mActionBar != null) {
            mActionBar.setShowHideAnimationEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar, since the title is shown by this class's own action bar
        // view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onPause() {
        // An open overflow popup is closed when the activity pauses.
        if (wActionBar != null && wActionBar.isOverflowMenuShowing()) {
            wActionBar.hideOverflowMenu();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (mActionBar != null) {
            // The action bar is told first, but super.onBackPressed still runs afterwards in every
            // case.
            mActionBar.handleBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        if (mActionBar != null) {
            mActionBar.setShowHideAnimationEnabled(false);
        }
        if (mOptionsMenuDialog != null) {
            mOptionsMenuDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
          super.onDestroy();
          // Called after super.onDestroy, with this activity.
          DisplayUtils.destroyAudioManager(this);
    }    
    
    @Override
    public ContentResolver getContentResolver() {
        // Returns the application context's resolver instead of the activity's own.
        return getApplicationContext().getContentResolver();
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Built once, so whether it uses the action bar's themed context depends on whether an
        // action bar existed at the first call.
        if (mMenuInflater == null) {
            initActionBar();
            if (mActionBar != null) {
                mMenuInflater = new MenuInflater(mActionBar.getThemedContext());
            } else {
                mMenuInflater = new MenuInflater(this);
            }
        }
        return mMenuInflater;
    }
    
    @Override
    public void invalidateOptionsMenu() {
        if (mMenu != null) {
            // States are kept only when non-empty, so an earlier non-empty snapshot is not
            // replaced by an empty one.
            Bundle savedActionViewStates = new Bundle();
            mMenu.saveActionViewStates(savedActionViewStates);
            if (savedActionViewStates.size() > 0) {
                mMenuFrozenActionViewState = savedActionViewStates;
            }
            // Kill the old options menu
            mMenu.stopDispatchingItemsChanged();
            mMenu.clear();
        }
        // The same MenuBuilder is kept; these flags make preparePanel refill it through
        // onCreatePanelMenu and run onPreparePanel again.
        mMenuRefreshContent = true;
        mMenuIsPrepared = false;
        preparePanel();
    }
    
    @Override
    public void openOptionsMenu() {
        openPanel(Window.FEATURE_OPTIONS_PANEL, null);
    }

    /**
     * Open a panel by feature id.
     */
    private final void openPanel(int featureId, KeyEvent event) {
        // Nothing opens unless the action bar view reserves an overflow button and is visible.
        if (featureId == Window.FEATURE_OPTIONS_PANEL && wActionBar != null
                && wActionBar.isOverflowReserved()
                && wActionBar.getVisibility() == View.VISIBLE) {
            wActionBar.showOverflowMenu();
        }
    }

    @Override
    public void closeOptionsMenu() {
        closePanel(Window.FEATURE_OPTIONS_PANEL);
    }

    private final void closePanel(int featureId) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL && wActionBar != null
                && wActionBar.isOverflowReserved()) {
            wActionBar.hideOverflowMenu();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While an action mode or expanded action view exists, Back is consumed on both down and
        // up but acts only on up, so one press finishes or collapses exactly once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            final int action = event.getAction();
            if (mActionMode != null) {
                if (action == KeyEvent.ACTION_UP) {
                    mActionMode.finish();
                }
                return true;
            } else if (wActionBar != null && wActionBar.hasExpandedActionView()) {
                if (action == KeyEvent.ACTION_UP) {
                    wActionBar.collapseActionView();
                }
                return true;
            }
        }
        boolean handled = false;
        // Menu key down rebuilds the menu and, if preparation succeeded, shows it as a dialog; the
        // key counts as handled even when no dialog appears, and Menu key up falls through to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            invalidateOptionsMenu();
            if (mMenuIsPrepared && mOptionsMenu != null && mOptionsMenu instanceof MenuBuilder) {
                mOptionsMenuDialog = new MenuDialogHelper((MenuBuilder)mOptionsMenu);
                mOptionsMenuDialog.show(mDecor.getWindowToken());
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }    

    private boolean preparePanel() {
        // Returns false without touching the menu once the window is destroyed.
        if (getWindow().isDestroyed()) {
            return false;
        }

        // A prepared menu stays valid until invalidateOptionsMenu clears mMenuIsPrepared.
        if (mMenuIsPrepared) {
            return true;
        }

        // Create the options menu view
        if (mMenu == null || mMenuRefreshContent) {
            if (mMenu == null && (!initializePanelMenu() || mMenu == null)) {
                return false;
            }

            if (wActionBar != null) {
                wActionBar.setMenu(mMenu, this);
            }

            // Ask the WindowCallback to fill in the options menu and notify us
            // from the callback
            mMenu.stopDispatchingItemsChanged();
            // Activity.onCreatePanelMenu, which calls onCreateOptionsMenu for this panel,
            // returning false drops the menu and detaches it from the action bar.
            if (!onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, mMenu)) {
                mMenu = null;
                if (wActionBar != null) {
                    // Don't show an empty menu.
                    wActionBar.setMenu(mMenu, this);
                }
                return false;
            }

            mMenuRefreshContent = false;
        }

        // Callback and return if the callback does not want to show the menu
        mMenu.stopDispatchingItemsChanged();

        // Preparing the panel.
        // onPreparePanel is also where a menu's action views should be
        // restored.
        if (mMenuFrozenActionViewState != null) {
            // Frozen action view states are applied once, before onPreparePanel, and then
            // discarded.
            mMenu.restoreActionViewStates(mMenuFrozenActionViewState);
            mMenuFrozenActionViewState = null;
        }
        // The override of onPreparePanel in this class also records mMenu as mOptionsMenu.
        if (!onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, mMenu)) {
            if (wActionBar != null) {
                // The app didn't want to show the menu for now but it still
                // exists. Clear it out.
                wActionBar.setMenu(null, this);
            }
            // Dispatching resumes even when the app refuses, so later item changes still reach the
            // presenters.
            mMenu.startDispatchingItemsChanged();
            return false;
        }

        // Carry on.
        final KeyCharacterMap kmap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        // A numeric virtual keyboard keeps numeric shortcuts; any other keyboard type switches the
        // menu to qwerty shortcuts.
        mMenu.setQwertyMode(kmap.getKeyboardType() != KeyCharacterMap.NUMERIC);
        mMenu.startDispatchingItemsChanged();

        mMenuIsPrepared = true;
        return true;
    }
    
    private boolean initializePanelMenu() {
        Context context = this;
        if (wActionBar != null) {
            // If we have an action bar, initialize the menu with a context themed for it.
            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.actionBarWidgetTheme, outValue, true);
            final int targetThemeRes = outValue.resourceId;

            // A zero resource id means the theme has no actionBarWidgetTheme, so the activity
            // itself stays the menu's context.
            if (targetThemeRes != 0) {
                context = new ContextThemeWrapper(this, targetThemeRes);
            }
        }

        // The menu reports item selection and mode changes back to this activity through
        // MenuBuilder.Callback.
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(this);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Routes the selection to the platform handler for the options panel, which reaches
        // onOptionsItemSelected; false once the window is destroyed.
        if (!getWindow().isDestroyed()) {
            return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        return false;
    }
    
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        reopenMenu(true);
    }
    private void reopenMenu(boolean toggleMenuMode) {
        // With toggleMenuMode true, a showing overflow is hidden and reported closed; otherwise it
        // is shown if the action bar view is visible and onPreparePanel accepts mMenu.
        if (wActionBar != null && wActionBar.isOverflowReserved()) {
             if (wActionBar.isOverflowMenuShowing() && toggleMenuMode) {
                 wActionBar.hideOverflowMenu();
                 if (!getWindow().isDestroyed()) {
                     onPanelClosed(Window.FEATURE_ACTION_BAR, mMenu);
                 }
             } else if (!getWindow().isDestroyed() &&
                     wActionBar.getVisibility() == View.VISIBLE &&
                     onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, mMenu)) {
                 // 先调用onMenuOpened初始化mActionBar
                 onMenuOpened(Window.FEATURE_ACTION_BAR, mMenu);
                 wActionBar.showOverflowMenu();
             }
        }
    }
    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        // Records the menu on every call, whether or not preparation succeeds, for
        // dispatchKeyEvent's dialog.
        final boolean onPreparePanel = super.onPreparePanel(featureId, view, menu);
        mOptionsMenu = menu; 
        return onPreparePanel;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only action bar menus are tracked; every feature id gets true, so the menu goes on to
        // open.
        if (featureId == Window.FEATURE_ACTION_BAR) {
            initActionBar();
            if (mActionBar != null) {
                mActionBar.dispatchMenuVisibilityChanged(true);
            } else {
                Log.e(TAG, "Tried to open action bar menu with no action bar");
            }
        }
        return true;
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        // Options and context menus keep the platform behaviour, action bar menus report hidden to
        // the action bar, and other ids are ignored.
        switch (featureId) {
        case Window.FEATURE_OPTIONS_PANEL:
            super.onPanelClosed(featureId, menu);
            break;
        case Window.FEATURE_CONTEXT_MENU:
            super.onPanelClosed(featureId, menu);
            break;
        case Window.FEATURE_ACTION_BAR:
            initActionBar();
            mActionBar.dispatchMenuVisibilityChanged(false);
            break;
        }        
    }
    
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A submenu is treated as the action bar menu opening; returning true tells the menu
        // builder the submenu was handled.
        onMenuOpened(Window.FEATURE_ACTION_BAR, subMenu);
        return true;
    }
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        checkCloseActionMenu(menu);
    }
    private void checkCloseActionMenu(Menu menu) {
        // If dismissing the popups calls back into onCloseMenu, the flag makes that nested call
        // return at once, so onPanelClosed fires once per close.
        if (mClosingActionMenu) {
            return;
        }
        mClosingActionMenu = true;
        wActionBar.dismissPopupMenus();
        onPanelClosed(Window.FEATURE_ACTION_BAR, menu);
        mClosingActionMenu = false;
    } 

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Returning null when there is no action bar makes startActionMode fall back to a
        // standalone mode.
        initActionBar();
        if (mActionBar != null) {
            return mActionBar.startActionMode(callback);
        }
        return null;
    }    
    
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Clean up the action mode if it's still hanging around
        if (mActionMode != null) {
            mActionMode.finish();
        }
        // The wrapper, not the caller's callback, is handed on, so that destroying the mode also
        // clears mActionMode.
        final ActionModeCallbackWrapper wrappedCallback = miuiCreateActionModeCallbackWrapper(callback);
        ActionMode supMode = null;
        // For an activity the window callback is normally the activity itself, so this reaches
        // onWindowStartingActionMode above.
        if (getWindow().getCallback() != null && !getWindow().isDestroyed()) {
            try {
                supMode = getWindow().getCallback().onWindowStartingActionMode(wrappedCallback);
            } catch (AbstractMethodError ame) {
                // Older apps might not implement this callback method.
            }
        }
        if (supMode != null) {
            mActionMode = supMode;
        } else {
            // Without a context bar from the split layout, one is inflated from the decor's action
            // mode stub, looked up by its internal id name.
            if (mActionModeView == null) {
                ViewStub actionModeViewStub = (ViewStub) mDecor.findViewById(ActivityStateSaver.getInternalIdResource("action_mode_bar_stub"));
                if (actionModeViewStub != null) {
                    mActionModeView = (ActionBarContextView) actionModeViewStub.inflate();
                }
            }
            if (mActionModeView != null) {
                // Make sure we're not already in an action mode
                mActionModeView.killMode();
                // The standalone mode runs the context bar with the wrapped callback, but creation
                // is asked of the caller's own callback; if it declines, mActionMode is left null.
                StandaloneActionMode mode = new StandaloneActionMode(this, mActionModeView, wrappedCallback, true);
                if (callback.onCreateActionMode(mode, mode.getMenu())) {
                    mode.invalidate();
                    mActionModeView.initForMode(mode);
                    mActionModeView.setVisibility(View.VISIBLE);
                    mActionMode = mode;
                    mActionModeView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                } else {
                    mActionMode = null;
                }
            }
        }
        // The started notification goes out only when a mode exists.
        if (mActionMode != null && getWindow().getCallback() != null && !getWindow().isDestroyed()) {
            try {
                getWindow().getCallback().onActionModeStarted(mActionMode);
            } catch (AbstractMethodError ame) {
                // Older apps might not implement this callback method.
            }
        }
        // May return null when neither the action bar nor the context bar could start a mode.
        return mActionMode;
    } 
    
    private void initActionBar() {
        // The decor comes first because hasFeature reflects the features requested while the
        // layout is generated.
        if (mDecor == null)
          installDecor();
        if (mActionBar == null && hasFeature(Window.FEATURE_ACTION_BAR)) {
            mActionBar = ActionBarHelper.createActionBar(this);
            wActionBar.setWindowTitle(getTitle());
        }
    }

    private void installDecor() {
        View decorSignature = null;
        // The platform decor's first child is kept, all decor children are removed, and that child
        // is added back inside the new content container.
        if (mDecor == null) {
            mDecor = (ViewGroup)getWindow().getDecorView();
            if (mDecor.getChildCount() > 0)
                decorSignature = mDecor.getChildAt(0);
            mDecor.removeAllViews();
        }
        if (mContentParent == null)
        {
          mContentParent = generateLayout();
          if (decorSignature != null)
            mContentParent.addView(decorSignature);
          wActionBar = (ActionBarView) mDecor.findViewById(R.id.android_action_bar);
          
          if (wActionBar != null) {
              wActionBar.setWindowCallback(this);
              // The window title is applied only when the view has no title yet.
              if (wActionBar.getTitle() == null) {
                  wActionBar.setWindowTitle(getTitle());
              }
              ActionBarHelper.setupActionBarView(getWindow(), wActionBar);
              // With mUiOptions set to split-when-narrow, the split decision comes from
              // R.bool.abl__split_action_bar_is_narrow.
              mUiOptions = ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW;

              boolean splitActionBar = false;
              final boolean splitWhenNarrow =
                      (mUiOptions & ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW) != 0;
              if (splitWhenNarrow) {
                  splitActionBar = getResources().getBoolean(
                          R.bool.abl__split_action_bar_is_narrow);
              } else {
                  final TypedArray a = obtainStyledAttributes(
                          com.android.internal.R.styleable.Window);
                  splitActionBar = a.getBoolean(22, false);
              }
              final ActionBarContainer splitView = (ActionBarContainer)
                      mDecor.findViewById(R.id.android_split_action_bar);
              // When the layout has a split container, the action bar view and the context bar
              // share it, and mActionModeView is taken from here.
              if (splitView != null) {
                  wActionBar.setSplitView(splitView);
                  wActionBar.setSplitToolbar(splitActionBar);
                  wActionBar.setSplitWhenNarrow(splitWhenNarrow);
                  mActionModeView = (ActionBarContextView)
                          mDecor.findViewById(R.id.android_action_context_bar);
                  mActionModeView.setSplitView(splitView);
                  mActionModeView.setSplitToolbar(splitActionBar);
                  mActionModeView.setSplitWhenNarrow(splitWhenNarrow);
              } else if (splitActionBar) {
                  Log.e(TAG, "Requested split action bar with "
                          + "incompatible window decor! Ignoring request.");
              }
              
              // ThreadDeleter is queued on the decor's message queue and runs after installDecor
              // returns.
              mDecor.post(new ThreadDeleter(this));
          }
        }
    }

    private ViewGroup generateLayout() {
        // Feature requests come from theme booleans and must happen before installDecor assigns
        // mContentParent, because requestFeature throws once it is set.
        boolean requestedActionBar = UiThemeHelper.getThemeBoolean(this, R.attr.miui_windowActionBar, false);
        if (requestedActionBar) {
            requestFeature(Window.FEATURE_ACTION_BAR);
        }
        boolean requestedActionBarOverlay = UiThemeHelper.getThemeBoolean(this, R.attr.miui_windowActionBarOverlay, false);
        if (requestedActionBarOverlay) {
            requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        boolean requestedActionModeOverlay = UiThemeHelper.getThemeBoolean(this, R.attr.miui_windowActionModeOverlay, false);
        if (requestedActionModeOverlay) {
            requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        } 
        int layoutResource;
        if (hasFeature(Window.FEATURE_ACTION_BAR)) {
            // An action bar with overlay gets the overlay layout, an action bar alone gets the
            // normal action bar layout, and no action bar gets the simple screen layout.
            layoutResource = hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY) ?  ActionBarHelper.getOverlayActionBarLayoutResource(this) : ActionBarHelper.getActionBarLayoutResource(this);
        } else {
            layoutResource = ActivityStateSaver.getScreenSimpleLayoutId();
        } 
        View in = getLayoutInflater().inflate(layoutResource, null);
        mDecor.addView(in, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The v5_content container is preferred, android.R.id.content is the fallback, and a
        // layout with neither throws.
        ViewGroup contentParent = (ViewGroup)mDecor.findViewById(R.id.v5_content);
        if (contentParent == null) {
            contentParent = (ViewGroup)mDecor.findViewById(android.R.id.content); 
        }
        if (contentParent == null)
            throw new RuntimeException("Couldn't find content container view");
        // Clearing the decor id and moving android.R.id.content to the chosen container makes
        // lookups by that id find this container.
        mDecor.setId(View.NO_ID);
        contentParent.setId(android.R.id.content);
        return contentParent;
    }

    public boolean hasFeature(int featureId) {
        // For example, FEATURE_ACTION_BAR is 8, so its bit is 1 << 8 = 256.
        return (mFeatures & (1 << featureId)) != 0;
    }

    public boolean requestFeature(int featureId) {
        if (mContentParent != null) {
            throw new AndroidRuntimeException("requestFeature() must be called before adding content");
        }
        switch (featureId) {

        case Window.FEATURE_NO_TITLE:
        case Window.FEATURE_INDETERMINATE_PROGRESS:
        case Window.FEATURE_PROGRESS:
        case Window.FEATURE_ACTION_BAR:
        case Window.FEATURE_ACTION_BAR_OVERLAY:
        case Window.FEATURE_ACTION_MODE_OVERLAY:
            // Only these six ids are recorded; any other id returns false and leaves mFeatures
            // unchanged.
            mFeatures |= 1 << featureId;
            return true;

        default:
            return false;
        }
    }
    

    /**
     * Qualifies a short activity name with a package: with packages "a.b", ".Main" and "Main" both
     * become "a.b.Main", while "x.Main" stays as it is because a dot appears after index 0. An
     * empty activity string throws from charAt(0).
     */
    public static String cleanActivityName(String packages, String activity) {
        String clean = activity;
        if (clean.charAt(0) == '.') {
            clean = packages + clean;
        } else if (clean.indexOf('.', 1) == -1) {
            clean = packages + "." + clean;
        }
        return clean;
    }

    ActionModeCallbackWrapper miuiCreateActionModeCallbackWrapper(final ActionMode.Callback callback) {
        // Only on UI version 5, with a callback of type MiuiActionModeCallback, does the action
        // bar mode wrapper apply; every other case gets the plain wrapper.
        if (UiThemeHelper.isUiVersion5(this)) {
            return (callback instanceof mifx.miui.v5.view.MiuiActionModeCallback) ? new ActionBarModeCallback(this, callback) :
                new ActionModeCallbackWrapper(this, callback);
        }
        return new ActionModeCallbackWrapper(this, callback);
    }    

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home item also runs onBackPressed, and the item still goes to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When DeviceQuirks.isFlymeOs() is true, ActivityStateSaver.saveActivityState replaces the
        // platform save entirely and super is not called.
        if (DeviceQuirks.isFlymeOs()) {
            ActivityStateSaver.saveActivityState(this, outState);
        } else {
            super.onSaveInstanceState(outState);
        }
    }

}
