/*
 * Binds rows of a blacklist or whitelist cursor to list items, choosing the provider and the info
 * texts by the mode flag given at construction. Each row shows the contact name and tag found for
 * its number, falling back to the raw number, plus a text picked by its state column. In check
 * mode each row shows a checkbox that is ticked when its id is in the checked-id set, which the
 * action-mode callback replaces on every check change. Rows with an empty number are deleted from
 * their provider instead of being shown.
 */
package com.miui.antispam.firewall.transfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.miui.antispam.firewall.FirewallSession;
import com.miui.mmslite.R;

import java.util.HashSet;

import mifx.miui.provider.WhitelistProvider;
import mifx.miui.provider.Blacklist;

/**
 * Adapter for kinds of firewall View
 */
public final class BlackListAdapter extends ResourceCursorAdapter
{
    /**
     * True uses Blacklist.CONTENT_URI and the antispam info texts. False uses WhitelistProvider.CONTENT_URI and the
     * non-antispam texts.
     */
    private boolean antispamMode;
    /**
     * Never null, because setCheckedItem swaps a null argument for an empty set, so bindView's
     * contains call needs no null check.
     */
    private HashSet<Long> mCheckedIds = new HashSet<>();
    private boolean mIsCheckMode;

    private FirewallSession contactResolver;

    public BlackListAdapter(Context context, boolean openAntispam)
    {
        // Starts with a null cursor, so the list stays empty until a cursor is set.
        super(context, R.layout.new_fw_blacklist_listitem, null, false);
        antispamMode = openAntispam;
        contactResolver = new FirewallSession(context);
    }

    public void enterCheckMode()
    {
        mIsCheckMode = true;
    }

    public void exitCheckMode()
    {
        mIsCheckMode = false;
    }

    public void setCheckedItem(HashSet<Long> ids)
    {
        if (ids == null)
        {
            mCheckedIds = new HashSet<>();
        }
        else
        {
            // The caller's set is kept by reference, so later changes to it appear on the next
            // bind.
            mCheckedIds = ids;
        }
    }

    public HashSet<Long> getCheckedIds()
    {
        return mCheckedIds;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView tag = (TextView) view.findViewById(R.id.tag);
        final TextView info = (TextView) view.findViewById(R.id.info);
        final CheckBox checkbox = (CheckBox)view.findViewById(android.R.id.checkbox);
        // Column 0 is read as the row id and column 1 as the number; state is looked up by its
        // column name.
        final String number = cursor.getString(1);
        final int state = cursor.getInt(cursor.getColumnIndex("state"));
        final long id = cursor.getLong(0);

        // An empty number deletes its row from whichever provider matches the mode and binds
        // nothing for it.
        if (TextUtils.isEmpty(number))
        {
            if (antispamMode)
            {
                context.getContentResolver().delete(Uri.withAppendedPath(Blacklist.CONTENT_URI, String.valueOf(id)), null, null);
            }
            else
            {
                context.getContentResolver().delete(Uri.withAppendedPath(WhitelistProvider.CONTENT_URI, String.valueOf(id)), null, null);
            }
            return;
        }
        else
        {
            // The name is reset to the number and the tag cleared first, so a reused view keeps no
            // other row's contact. The looked-up name and tag replace them only when they are
            // non-empty and the number contains no '*'.
            Pair pair = contactResolver.queryNameAndTag(name, tag, number);
            name.setText(number);
            tag.setText("");
            if (pair != null && !number.contains("*"))
            {
                if (!TextUtils.isEmpty((CharSequence) pair.first))
                {
                    name.setText((CharSequence) pair.first);
                }
                if (!TextUtils.isEmpty((CharSequence) pair.second))
                {
                    tag.setText((CharSequence) pair.second);
                }
            }
            // A number that starts with "***" displays column 3 instead, overriding any contact
            // name set above.
            if (number.indexOf("***") == 0)
            {
                name.setText(cursor.getString(3));
            }
            // States 0, 1 and 2 select the phone-and-SMS, SMS-only and phone-only texts, each in
            // its antispam or non-antispam form.
            if (state == 0)
            {
                info.setText(antispamMode ? R.string.info_antispam_phone_sms : R.string.info_unantispam_phone_sms);
            }
            if (state == 1)
            {
                info.setText(antispamMode ? R.string.info_antispam_sms : R.string.info_unantispam_sms);
            }
            if (state == 2)
            {
                info.setText(antispamMode ? R.string.info_antispam_phone : R.string.info_unantispam_phone);
            }
            // Outside check mode the checkbox is hidden and disabled, yet its ticked state is
            // still set from mCheckedIds in both modes.
            if (mIsCheckMode)
            {
                checkbox.setEnabled(true);
                checkbox.setVisibility(View.VISIBLE);
            }
            else
            {
                checkbox.setEnabled(false);
                checkbox.setVisibility(View.GONE);
            }
            if (mCheckedIds.contains(id))
            {
                checkbox.setChecked(true);
            }
            else
            {
                checkbox.setChecked(false);
            }
        }
    }

    public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        return super.newView(context, cursor, viewGroup);
    }
}
