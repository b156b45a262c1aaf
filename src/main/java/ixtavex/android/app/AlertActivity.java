/*
 * Shows an alert as a full-width sheet pinned to the bottom of the screen, configured entirely
 * from intent extras. onCreate reads the title, message, icon id, button texts and touch-outside
 * flag, and builds an optional list from the subclass's adapter. It then inflates the alert
 * layout, fills its title, message, button and custom sections, and assigns each section's
 * background. Subclasses supply the adapter and default icon and override the list and button
 * hooks, which the separate listener classes call; the button hooks finish the activity unless
 * overridden. setupListView must run before installContent, because setupMessage and
 * setupBackground both test whether a list exists.
 */
package ixtavex.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class AlertActivity extends Activity {
	public Context mContext;
	private int alertLayoutId;
	private int selectLayoutId;
	// mTitle不为空就有mTitleView.
	private TextView mTitleView;
	private ScrollView scrollView;
	/**
	 * Top content view of the window decor, captured in setupPanels; its height marks where the
	 * sheet begins for the touch-outside test.
	 */
	private View decorChild;
	private CharSequence mTitle;

	private ImageView iconView;

	/**
	 * Defaults to true and is overwritten from the extra in onCreate; when false, touches above
	 * the sheet pass through without finishing the activity.
	 */
	private boolean cancelOnTouchOutside = true;

	private Window mWindow;

	private CharSequence mMessage;

	private View mCustomTitleView;

	// message不为空就有messageView.
	private TextView messageView;

	private View mView;

	private ListView mListView;
	private CharSequence positiveButtonText;

	private Button positiveButton;
	private CharSequence negativeButtonText;

	private Button negativeButton;
	private CharSequence neutralButtonText;

	private Button neutralButton;

	private ListAdapter mAdapter;

	private boolean mForceInverseBackground;

	private int mViewSpacingTop;
	private int mViewSpacingBottom;
	private int mViewSpacingLeft;
	private int mViewSpacingRight;
	private boolean mViewSpacingSpecified = false;

	private Drawable mIcon;
	/**
	 * -1 means no icon id was supplied, 0 hides the icon, and a positive value is used as a
	 * drawable resource id in setupTitle.
	 */
	private int mIconId = -1;
	/**
	 * Filled once in onCreate; only heightPixels is read, by onTouchEvent.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The window sits at the bottom with wrap-content height, so the sheet covers the lowest
		// decorChild.getHeight() pixels and a raw Y above that is outside it. Example: a
		// 1920-pixel screen with a 600-pixel sheet finishes on any touch with raw Y below 1320.
		// The event is still handed to the superclass afterwards.
		if (cancelOnTouchOutside && event.getRawY() < displayMetrics.heightPixels - decorChild.getHeight()) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pins the window to the bottom at full width and content height, which is the geometry
		// the outside test in onTouchEvent assumes.
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mWindow = getWindow();
		// Window features have to be requested before content is set, so this precedes
		// installContent.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// Subclass hook; a null adapter means setupListView creates no list and the message area
		// is used instead.
		mAdapter = getListAdapter();
		mIcon = getDefaultIcon();
		mIconId = getIntent().getIntExtra("extra_set_title_icon_id", -1);
		mTitle = getIntent().getCharSequenceExtra("extra_set_title_string");
		mMessage = getIntent().getCharSequenceExtra("extra_set_message_string");
		cancelOnTouchOutside = getIntent().getBooleanExtra("extra_set_touch_other_area_finish",
                true);
		positiveButtonText = getIntent().getCharSequenceExtra("extra_set_positive_button_string");
		negativeButtonText = getIntent().getCharSequenceExtra("extra_set_negative_button_string");
		neutralButtonText = getIntent().getCharSequenceExtra("extra_set_neutral_button_string");
		alertLayoutId = com.miui.mmslite.R.layout.miui_alert_dialog;
        selectLayoutId = com.miui.mmslite.R.layout.miui_select_dialog;
		// The list must exist before installContent, since panel setup chooses between message,
		// list and hidden content by checking mListView.
		setupListView();
		installContent();
	}

	private void installContent() {
		// Panels are looked up by id inside this layout, so the content view must be set before
		// setupPanels runs.
		mWindow.setContentView(alertLayoutId);
		setupPanels();
	}

	/**
	 * Returns false only when no custom title view is set and the title text is null or empty; in
	 * that case the whole top panel is hidden.
	 */
	private boolean setupTitle(LinearLayout topPanel) {
		boolean hasTitle = true;

		if (mCustomTitleView != null) {
			// Add the custom title view directly to the topPanel layout
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Index 0 puts the custom title ahead of the top panel's existing children.
			topPanel.addView(mCustomTitleView, 0, lp);

			// Hide the title template
			View titleTemplate = mWindow.findViewById(com.miui.mmslite.R.id.title_template);
			titleTemplate.setVisibility(View.GONE);
		} else {
			final boolean hasTextTitle = !TextUtils.isEmpty(mTitle);

			iconView = (ImageView) mWindow.findViewById(com.miui.mmslite.R.id.icon);

			if (hasTextTitle) {
				// Display the title if a title is supplied, else hide it.
				mTitleView = (TextView) mWindow.findViewById(com.miui.mmslite.R.id.alertTitle);
				mTitleView.setText(mTitle);

				// Do this last so that if the user has supplied any icons we
				// use them instead of the default ones. If the user has
				// specified 0 then make it disappear.

				if (mIconId > 0) {
					iconView.setImageResource(mIconId);
				} else if (mIcon != null) {
					iconView.setImageDrawable(mIcon);
				} else if (mIconId == 0) {
					int paddingLeft=iconView.getPaddingLeft();
					int paddingTop=iconView.getPaddingTop();
					int paddingRight=iconView.getPaddingRight();
					int paddingBottom=iconView.getPaddingBottom();
					mTitleView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
					iconView.setVisibility(View.GONE);
				}
			} else {
				// no title
				final View titleTemplate = mWindow.findViewById(com.miui.mmslite.R.id.title_template);
				titleTemplate.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
				topPanel.setVisibility(View.GONE);
				hasTitle = false;
			}


		}
		return hasTitle;
	}

	/**
	 * True when exactly one of the button bits 1, 2 or 4 is set. Example: mask 4 gives true, mask
	 * 3 (positive and negative) gives false, and 0 gives false.
	 */
	private static boolean isSingleButton(int buttonMask) {
		if (buttonMask != 1 && buttonMask != 2)
			return buttonMask == 4;
		else
			return true;
	}

	private void styleButton(TextView button) {
		// The cast assumes the button's parent is a LinearLayout and fails otherwise. A lone
		// button is centered with weight 0.5 and gets the single-button background.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) button.getLayoutParams();
		p.gravity = Gravity.CENTER_HORIZONTAL;
		p.weight = 0.5f;
		button.setLayoutParams(p);
		button.setBackgroundResource(com.miui.mmslite.R.drawable.all_bottom_button_only_btn);
	}

	/**
	 * Default hooks: no list, no default icon and no-op list callbacks; subclasses override these.
	 */
	protected ListAdapter getListAdapter() {
		return null;
	}

	protected Drawable getDefaultIcon() {
		return null;
	}

	protected void onListItemSelected(AdapterView<?> parent, View v, int position, long id) {

	}

	protected void onListNothingSelected(AdapterView<?> parent) {

	}

	protected void onListItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * Each button hook finishes the activity by default, so a subclass that overrides one must
	 * call finish itself to close the alert.
	 */
	protected void onPositiveButtonClick(View v) {
		finish();
	}

	protected void onNegativeButtonClick(View v) {
		finish();
	}

	protected void onNeutralButtonClick(View v) {
		finish();
	}

	/**
	 * 
	 * @return True if at least one button is shown. False otherwise.
	 */
	private boolean setupButtons() {

        // Builds a bitmask of visible buttons: positive 1, negative 2, neutral 4. Listeners are
        // attached even to hidden buttons. Example: texts for positive and neutral only give mask
        // 5, so neither gets single-button styling.
        boolean hasButtons = true;
        int whichButtons = 0;
        positiveButton = (Button) mWindow.findViewById(com.miui.mmslite.R.id.button1);
        positiveButton.setOnClickListener(new PositiveButtonListener(this));
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 1;
        }

        negativeButton = (Button) mWindow.findViewById(com.miui.mmslite.R.id.button2);
        negativeButton.setOnClickListener(new NegativeButtonListener(this));
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 2;
        }

        neutralButton = (Button) mWindow.findViewById(com.miui.mmslite.R.id.button3);
        neutralButton.setOnClickListener(new NeutralButtonListener(this));
        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 4;
        }
        // Only a lone visible button is restyled; with two or three visible, the layout's own
        // params stay in place.
        if (AlertActivity.isSingleButton(whichButtons)) {
            if ((whichButtons & 0x01) == 1) {
                styleButton(positiveButton);
            } else
                if ((whichButtons & 0x02) == 2) {
                    styleButton(negativeButton);
                } else
                    if ((whichButtons & 0x04) == 4) {
                        styleButton(neutralButton);
                    }
        }

		// Mask 0 means every button text was empty, so setupPanels hides the whole button panel.
		if (whichButtons == 0) {
			hasButtons = false;
		}
		return hasButtons;
	}

	private void setupPanels() {
		// Captured here for onTouchEvent; until this runs, decorChild is still null.
		decorChild = ((ViewGroup) mWindow.getDecorView()).getChildAt(0);

		LinearLayout contentPanel = (LinearLayout) mWindow.findViewById(com.miui.mmslite.R.id.contentPanel);
		// Message setup runs first because it may hide contentPanel, and setupBackground later
		// reads that visibility. Buttons and title come next since their results decide which
		// panels get backgrounds.
		setupMessage(contentPanel);
		boolean hasButtons = setupButtons();

		LinearLayout topPanel = (LinearLayout) mWindow.findViewById(com.miui.mmslite.R.id.topPanel);
		boolean hasTitle = setupTitle(topPanel);

		final View buttonPanel = mWindow.findViewById(com.miui.mmslite.R.id.buttonPanel);
		if (!hasButtons) {
			buttonPanel.setVisibility(View.GONE);
		}

		FrameLayout customPanel = null;
		// A custom view fills the custom frame, with padding only when spacing was specified. When
		// a list is also present, the custom panel's weight is set to 0, so the content panel,
		// given weight 1 in setupMessage, takes the spare height.
		if (mView != null) {
			customPanel = (FrameLayout) mWindow.findViewById(com.miui.mmslite.R.id.customPanel);
			FrameLayout custom = (FrameLayout) mWindow.findViewById(com.miui.mmslite.R.id.custom);
			custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (mViewSpacingSpecified) {
				custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
			}
			if (mListView != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
				lp.weight = 0;
			}
		} else {
			// customPanel stays null here, which tells setupBackground to leave that slot out.
			mWindow.findViewById(com.miui.mmslite.R.id.customPanel).setVisibility(View.GONE);
		}

		setupBackground(topPanel, contentPanel, customPanel, hasButtons, hasTitle, buttonPanel);
		
		// With neither a title nor a message, the spacer view is hidden as well.
		if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mMessage)) {
			mWindow.findViewById(com.miui.mmslite.R.id.empty_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Resolve the correct background layout based on what is on the alert.
	 */
	private void setupBackground(LinearLayout topPanel, LinearLayout contentPanel, View customPanel, boolean hasButtons,
			boolean hasTitle, View buttonPanel) {
		// All nine background values are read from the same transparent color, so every section
		// gets the same value whichever branch below picks it. The positional logic only changes
		// the result if these values differ.
		int fullDark = mContext.getResources().getColor(android.R.color.transparent);
		int topDark = mContext.getResources().getColor(android.R.color.transparent);
		int centerDark = mContext.getResources().getColor(android.R.color.transparent);
		int bottomDark = mContext.getResources().getColor(android.R.color.transparent);
		int fullBright = mContext.getResources().getColor(android.R.color.transparent);
		int topBright = mContext.getResources().getColor(android.R.color.transparent);
		int centerBright = mContext.getResources().getColor(android.R.color.transparent);
		int bottomBright = mContext.getResources().getColor(android.R.color.transparent);
		int bottomMedium = mContext.getResources().getColor(android.R.color.transparent);

		/*
		 * We now set the background of all of the sections of the alert. First
		 * collect together each section that is being displayed along with
		 * whether it is on a light or dark background, then run through them
		 * setting their backgrounds. This is complicated because we need to
		 * correctly use the full, top, middle, and bottom graphics depending on
		 * how many views they are and where they appear.
		 */

		final View[] views = new View[4];
		// One slot each for title, content, custom and buttons, in top-to-bottom order; light
		// marks whether that section uses the bright variant.
		final boolean[] light = new boolean[4];
		int pos = 0;
		if (hasTitle) {
			views[pos] = topPanel;
			light[pos] = false;
			pos++;
		}

		/*
		 * The contentPanel displays either a custom text message or a ListView.
		 * If it's text we should use the dark background for ListView we should
		 * use the light background. If neither are there the contentPanel will
		 * be hidden so set it as null.
		 */

		views[pos] = (contentPanel.getVisibility() == View.GONE) ? null : contentPanel;
		light[pos] = mListView != null;
		pos++;

		if (customPanel != null) {
			views[pos] = customPanel;
			light[pos] = mForceInverseBackground;
			pos++;
		}

		// The button panel is the last slot, so pos is not advanced after it.
		if (hasButtons) {
			views[pos] = buttonPanel;
			light[pos] = true;
		}

		boolean setView = false;
		boolean lastLight = false;
		View lastView = null;
		// Each shown view gets its background only when the next shown view is found: the first
		// gets top, later ones get center. Example: with title, content and buttons shown, the
		// title gets top, the content gets center, and the buttons are left for the final step.
		for (pos = 0; pos < views.length; pos++) {
			View v = views[pos];
			if (v == null) {
				continue;
			}
			if (lastView != null) {
				if (!setView) {
					lastView.setBackgroundResource(lastLight ? topBright : topDark);
				} else {
					lastView.setBackgroundResource(lastLight ? centerBright : centerDark);
				}
				setView = true;
			}
			lastLight = light[pos];
			lastView = v;
		}

		// The last shown view gets bottom, or full when it is the only one shown. A light last
		// view uses the medium bottom when buttons exist, so in the example above the button panel
		// gets bottomMedium.
		if (lastView != null) {
			if (setView) {
				lastView.setBackgroundResource(lastLight ? (hasButtons ? bottomMedium : bottomBright) : bottomDark);
			} else {
				lastView.setBackgroundResource(lastLight ? fullBright : fullDark);
			}
		}

		// The adapter is attached here, after backgrounds are set, and only when setupListView
		// built a list.
		if (mListView != null && mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Only a null message counts as absent here, so an empty non-null message keeps the text view,
	 * unlike the title check that uses TextUtils.isEmpty. Without a message, the scroll view is
	 * replaced by the list, which fills the panel with weight 1, or the panel is hidden when there
	 * is no list.
	 */
	private void setupMessage(LinearLayout contentPanel) {
		scrollView = ((ScrollView) mWindow.findViewById(com.miui.mmslite.R.id.scrollView));
		scrollView.setFocusable(false);

		messageView = (TextView) mWindow.findViewById(com.miui.mmslite.R.id.message);
		if (messageView != null) {
			if (mMessage != null) {
				messageView.setText(mMessage);
			} else {
				messageView.setVisibility(View.GONE);
				scrollView.removeView(messageView);

				if (mListView != null) {
					contentPanel.removeView(mWindow.findViewById(com.miui.mmslite.R.id.scrollView));
					contentPanel.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					contentPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
				} else {
					contentPanel.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setupListView() {
		// With no adapter, mListView stays null and the alert shows text only.
		if (mAdapter == null) {
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The inflated root is cast to AlertController.RecycleListView, so the select layout's
		// root must be that type. The adapter is not set here; setupBackground attaches it.
		mListView = (AlertController.RecycleListView) inflater.inflate(selectLayoutId, null);

		// Clicks and selections are routed back to this activity's overridable list hooks.
		mListView.setOnItemClickListener(new ItemClickListener(this));
		mListView.setOnItemSelectedListener(new SelectionListener(this));
	}
}
