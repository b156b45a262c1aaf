/*
 * Shared endpoints for the SMS/MMS cloud sync: the cloud base URLs, plus content URIs built once
 * at class load by adding query parameters to each provider's content URI. Most URIs carry
 * caller_is_syncadapter=1, and the read/delete variants also carry privacy_flag=2. The insert
 * variants instead add need_full_insert_uri=1 and check_duplication=1. SMS_PRIVACY_URI leaves out
 * the sync-adapter flag, and SIM_CARD_URI leaves out the privacy flag.
 */
package com.miui.cloudservice.mms;

import android.net.Uri;

import ixtavex.android.provider.MessageContract;
import com.xiaomi.mms.providers.SmsProviderContract;
import com.xiaomi.mms.providers.MmsSmsProviderUris;

import mifx.miui.net.CloudClient;
import mifx.miui.provider.PrivacyMessages;
import mifx.miui.provider.PrivateAddresses;
import mifx.miui.provider.SimCards;

public class MmsSmsUris {
    public static final String CLOUD_BASE_URL = CloudClient.BASE_URL;
    public static final String CLOUD_ALT_BASE_URL = CloudClient.ALT_BASE_URL;
    /**
     * Used with a source selection to delete SMS rows for entries the server marks deleted.
     */
    public static final Uri SMS_SYNC_URI = SmsProviderContract.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    public static final Uri MMS_URI = MessageContract.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    public static final Uri SMS_SYNC_PRIVACY_URI = PrivacyMessages.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    public static final Uri SMS_PRIVACY_URI = PrivacyMessages.CONTENT_URI.buildUpon().appendQueryParameter("privacy_flag", "2").build();
    /**
     * Like the other read URIs, but also adds simple=true.
     */
    public static final Uri SIM_SIMPLE_URI = MmsSmsProviderUris.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    public static final Uri THREAD_SYNC_URI = PrivateAddresses.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("privacy_flag", "2").build();
    /**
     * The sim-card table holding bind ids and the marker1/marker2 sync tags that downloadMessages
     * reads and advances.
     */
    public static final Uri SIM_CARD_URI = SimCards.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").build();
    /**
     * Used for both inserts and source-matched updates of downloaded SMS; MMS_INSERT_URI plays the
     * same role for MMS.
     */
    public static final Uri SMS_INSERT_URI = SmsProviderContract.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
    public static final Uri MMS_INSERT_URI = MessageContract.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
    public static final Uri SMS_INSERT_PRIVACY_URI = PrivacyMessages.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
    public static final Uri SIM_INSERT_URI = MmsSmsProviderUris.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
    public static final Uri THREAD_INSERT_URI = PrivateAddresses.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "1").appendQueryParameter("need_full_insert_uri", "1").appendQueryParameter("check_duplication", "1").build();
}
