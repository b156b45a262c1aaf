/*
 * Styles a preference's row view. Title and summary show their text or are hidden when empty.
 * Categories get a category text style and a background chosen by whether a title exists. Other
 * rows get a list text style, an icon loaded on demand from its resource id, an item background
 * whose own padding is added to the side padding, a right arrow, and enabled state.
 */
package ixtavex.android.preference;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.mmslite.R;

import ixtavex.compat.preference.PreferenceCompat;

public class PreferenceViewBinder {
	
	public static void bindView(Preference p, View view) {
    	final TextView title = (TextView) view.findViewById(android.R.id.title);
		if (title != null) {
			final CharSequence titleText = p.getTitle();
			if (TextUtils.isEmpty(titleText)) {
				title.setVisibility(View.GONE);
            } else {
                title.setText(titleText);
                title.setVisibility(View.VISIBLE);
            }
		}
		
		// Categories stop here: summary, icon, padding, arrow and enabled handling apply only to
		// ordinary rows.
		if (p instanceof PreferenceCategory) {
			if (title != null)
				title.setTextAppearance(view.getContext(), R.style.V5_TextAppearance_PreferenceCategory);
			view.setBackgroundResource(TextUtils.isEmpty(p.getTitle())?R.drawable.v5_preference_category_background_no_title:R.drawable.v5_preference_category_background);
		} else {
    		if (title != null)
    			title.setTextAppearance(view.getContext(), R.style.V5_TextAppearance_PreferenceList);
    		
    		final TextView summary = (TextView) view.findViewById(android.R.id.summary);
    		if (summary != null) {
    			final CharSequence summaryText = p.getSummary();
    			if (TextUtils.isEmpty(summaryText)) {
    				summary.setVisibility(View.GONE);
    			} else {
    				summary.setText(summaryText);
    				summary.setVisibility(View.VISIBLE);
    			}
    			summary.setTextAppearance(view.getContext(), R.style.V5_TextAppearance_List_Secondary_Preference);
    		}
    		
    		final ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
    		if (icon != null) {
            	// A row with only an icon resource id has its drawable loaded and passed to
            	// PreferenceCompat.setIcon, so getIcon can supply it below.
            	if (PreferenceCompat.getIconResId(p) != 0 || p.getIcon() != null) {
                    if (p.getIcon() == null) {
                    	PreferenceCompat.setIcon(p, view.getContext().getResources().getDrawable(PreferenceCompat.getIconResId(p)));
                    }
                    // Checked again after the load, because getIcon can still return null.
                    if (p.getIcon() != null) {
                        icon.setImageDrawable(p.getIcon());
                    }
                }
                // The icon view is hidden whenever no drawable ended up available, including rows
                // with neither an id nor a drawable.
                icon.setVisibility(p.getIcon() != null ? View.VISIBLE : View.GONE);
            }
            
            view.setBackgroundResource(R.drawable.v5_preference_item_bg);
            int padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.v5_preference_item_padding_side);
            // With an icon only the left side uses the icon padding.
            int paddingLeft = padding;
            if (p.getIcon() != null ) 
            	paddingLeft = view.getContext().getResources().getDimensionPixelSize(R.dimen.v5_preference_icon_padding_side);
            final StateListDrawable drawable = (StateListDrawable) view.getBackground();
        	if (drawable != null) {
        		Rect padds = new Rect();
        		drawable.getPadding(padds);
        		// The background's own padding is kept and the side paddings are added to it; for
        		// example, drawable left 4 px plus paddingLeft 16 px gives 20 px, while top and
        		// bottom come from the drawable alone.
        		view.setPadding(padds.left + paddingLeft, padds.top, padds.right + padding, padds.bottom);
        	}

        	View right = view.findViewById(R.id.right_arrow);
        	// The arrow shows only when the preference has no widget layout and PreferenceCompat
        	// reports an arrow; otherwise it is hidden.
        	if (right != null) right.setVisibility((p.getWidgetLayoutResource() == 0 && PreferenceCompat.hasRightArrow(p)) ? View.VISIBLE : View.GONE);
        	// Child views follow the preference's enabled state only for preferences that ask to
        	// disable their view.
        	if (p.getShouldDisableView())
        		PreferenceCompat.setEnabledOnViews(p, view, p.isEnabled());
		}
	}
}
