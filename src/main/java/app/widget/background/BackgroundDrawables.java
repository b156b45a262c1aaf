/*
 * Picks first, middle, last or single-item backgrounds for list rows. getPosition turns a row
 * index and row count into a code: 0 first, 1 middle, 2 last, 3 single. preferenceItemBackground
 * and radioBackground map that code to a drawable, and any other value falls back to a generic
 * one.
 */
package app.widget.background;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.mmslite.R;

public class BackgroundDrawables {

    /**
     * With count 3, indexes 0, 1 and 2 give 0, 1 and 2; an index past the end, such as 5, gives
     * the middle code 1.
     */
    public static int getPosition(int index, int count) {
        int BACKGROUND_POSITION_MIDDLE = 1;
        // Checked first so a lone row gets the single code 3 rather than the first code 0.
        if (count == 1) {
            return 3;
        } else if (index == 0) {
            return 0;
        } else if (index == count - 1) {
            return 2;
        }
        return BACKGROUND_POSITION_MIDDLE;
    }
    /**
     * Returns the appropriate item background for the given position.
     */
    public static Drawable preferenceItemBackground(int position, Context context) {
        // Used when position is not 0 to 3.
        int drawable = R.drawable.v5_preference_item_bg;

        switch (position) {
            case 0:
                drawable = R.drawable.v5_preference_item_first_bg;
                break;
            case 1:
                drawable = R.drawable.v5_preference_item_middle_bg;
                break;
            case 2:
                drawable = R.drawable.v5_preference_item_last_bg;
                break;
            case 3:
                drawable = R.drawable.v5_preference_item_single_bg;
                break;
        }

        // Loads the chosen resource through the deprecated single-argument Resources.getDrawable.
        return context.getResources().getDrawable(drawable);
    }

    public static Drawable radioBackground(int position, Context context) {
        // Used when position is not 0 to 3; the cases follow the same codes as
        // preferenceItemBackground.
        int drawable = R.drawable.v5_btn_radio_light;

        switch (position) {
            case 0:
                drawable = R.drawable.v5_btn_radio_light_first;
                break;
            case 1:
                drawable = R.drawable.v5_btn_radio_light_middle;
                break;
            case 2:
                drawable = R.drawable.v5_btn_radio_light_last;
                break;
            case 3:
                drawable = R.drawable.v5_btn_radio_light_single;
                break;
        }

        return context.getResources().getDrawable(drawable);
    }
}
