/*
 * Chooses and displays one finance card per message. show hides the current card, maps the
 * message's mx2 type to a card type, then reuses or builds the card for that type and shows it;
 * clicks go to whichever card is current. Cards are cached per type, so each type's views are
 * inflated once and reused across messages.
 */
package com.xiaomi.mms.utils.finance.card;

import android.content.Context;
import android.view.View;

import com.android.mms.ui.FestivalRemindShow;
import com.android.mms.ui.MessageItem;
import com.xiaomi.mms.card.WelfareItem;
import com.xiaomi.mms.card.YearConclusionItem;
import com.xiaomi.mms.utils.FinanceAccount;

import java.util.HashMap;

public class FinanceCardManager {

    /**
     * Null-safe check that the message has a contact whose number FinanceAccount treats as a
     * finance number.
     */
    public static boolean hasValidContact(MessageItem item) {
        return item != null && item.getContact() != null && FinanceAccount.isFinanceNumber(item.getContact().getNumber());
    }

    private FinanceCard currentCard;
    private HashMap<Integer, FinanceCard> cardCache = new HashMap<>();
    private Context mContext;

    public FinanceCardManager(Context context) {
        mContext = context;
    }

    public void show(View view, MessageItem item) {
        // Hiding first means a switch between card types leaves only the new card's root visible.
        hide();
        currentCard = getOrCreateCard(item);
        currentCard.show(view, item);
    }

    public void hide() {
        if (currentCard != null) {
            currentCard.hide();
        }
    }

    public void onItemClick() {
        if (currentCard != null) {
            currentCard.onItemClick();
        }
    }

    // Maps the message's mx type to a card type
    private int getCardType(MessageItem item) {
        // For example mx2 type 12 yields 4, which is built below as a YearConclusionItem; any
        // unlisted type, 0 included, falls back to 1, the MonthlyIncomeCard.
        switch (item.getMx2Type()) {
            case 11:
                return 3;
            case 12:
                return 4;
            case 13:
                return 5;
            default:
                return 1;
        }
    }

    private FinanceCard getOrCreateCard(MessageItem item) {
        FinanceCard card;
        int type = getCardType(item);
        if (cardCache.containsKey(type)) {
            card = cardCache.get(type);
        } else {
            card = null;
            switch (type) {
                case 1:
                    card = new MonthlyIncomeCard(mContext);
                    break;
                case 3:
                    card = new FestivalRemindShow(mContext);
                    break;
                case 4:
                    card = new YearConclusionItem(mContext);
                    break;
                case 5:
                    card = new WelfareItem(mContext);
                    break;
            }
            if (card != null) {
                cardCache.put(type, card);
            }
        }
        return card;
    }
}
