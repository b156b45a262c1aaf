package com.android.mms.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import ixtavex.android.provider.MessageContract;
import com.xiaomi.mms.providers.SmsProviderContract;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.android.mms.ui.ComposeMessageRouterActivity;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.MessagingPreferenceActivity;
import com.android.mms.ui.MmsTabActivity;
import com.android.mms.ui.NotifyPreferenceActivity;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.AudioManagerHelper;
import com.android.mms.util.MmsPreferenceManager;
import com.android.mms.util.Reminder;
import com.android.mms.util.VibratorManager;
import com.miui.storage.StoragePaths;
import com.miui.mmslite.R;
import com.xiaomi.common.library.CommonConfig;
import com.xiaomi.mms.utils.FinanceAccount;
import com.xiaomi.mms.utils.MxTypeUtils;
import com.xiaomi.mms.utils.log.LogHelper;
import mifx.media.sound.SoundUriHelper;
import mifx.miui.util2.RatioSplitter;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class MessagingNotification
{
  private static final int COLUMN_BLOCK_TYPE = 5;
  private static final int COLUMN_DATE = 1;
  private static final int COLUMN_MMS_ID = 2;
  private static final int COLUMN_MMS_MX_TYPE = 6;
  private static final int COLUMN_SMS_ADDRESS = 2;
  private static final int COLUMN_SMS_BODY = 4;
  private static final int COLUMN_SUBJECT = 3;
  private static final int COLUMN_SUBJECT_CS = 4;
  private static final int COLUMN_THREAD_ID = 0;
  protected static final boolean DEBUG = false;
  public static final int DOWNLOAD_FAILED_NOTIFICATION_ID = 531;
  public static final int MESSAGE_FAILED_NOTIFICATION_ID = 789;
  public static final int MX_ACTIVATE_FAILED_NOTIFICATION_ID = 124;
  private static final String NEW_INCOMING_MM_CONSTRAINT = "(msg_box=1 AND seen=0 AND (m_type=130 OR m_type=132))";
  private static final String NEW_INCOMING_SM_CONSTRAINT = "(type = 1 AND seen = 0)";
  private static final String NOTIFICATION_DELETED_ACTION = "com.android.mms.NOTIFICATION_DELETED_ACTION";
  public static final int NOTIFICATION_ID = 123;
  private static final String TAG = "Mms:app";
  private static final String[] MMS_STATUS_PROJECTION = { "thread_id", "date_full", "_id", "sub", "sub_cs", "block_type", "mx_type" };
  private static final String[] SMS_STATUS_PROJECTION = { "thread_id", "date", "address", "subject", "body", "block_type" };
  private static final MmsSmsNotificationInfoComparator INFO_COMPARATOR = new MmsSmsNotificationInfoComparator();
  private static final Uri UNDELIVERED_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/undelivered").buildUpon().appendQueryParameter("privacy_flag", "0").build();
  private static OnDeletedReceiver sNotificationDeletedReceiver = new OnDeletedReceiver();
  private static Intent sNotificationOnDeleteIntent = new Intent("com.android.mms.NOTIFICATION_DELETED_ACTION");

  /**
   * A no-argument Handler binds to the looper of the thread that first initializes this class;
   * that thread must have a looper.
   */
  private static Handler mToastHandler = new Handler();

  private MessagingNotification()
  {
  }

  /**
   * The new-message part runs on a separate thread; the two failure updates run on the caller's
   * thread.
   */
  public static void blockingUpdateAllNotifications(Context paramContext)
  {
    nonBlockingUpdateNewMessageIndicator(paramContext, false, false);
    updateSendFailedNotification(paramContext);
    updateDownloadFailedNotification(paramContext);
  }

  public static void blockingUpdateNewMessageIndicator(Context paramContext, boolean paramBoolean1, boolean paramBoolean2)
  {
    // Sorted newest first, so first() is the latest of the MMS and SMS candidates. Two infos with
    // equal timestamps compare as equal and the set keeps only the first added (the MMS one), but
    // i still counts both.
    SortedSet localSortedSet = new TreeSet(INFO_COMPARATOR);
    // Collects the thread id of every unseen incoming message; its size is the number of distinct
    // conversations passed to deliver().
    Set<Long> localSet = new HashSet<Long>(4);
    int i = 0 + accumulateNotificationInfo(localSortedSet, getMmsNewMessageNotificationInfo(paramContext, localSet));
    i += accumulateNotificationInfo(localSortedSet, getSmsNewMessageNotificationInfo(paramContext, localSet));
    // Cancelled before rebuilding so the notification and its reminder disappear when nothing
    // unseen remains.
    cancelNotification(paramContext, NOTIFICATION_ID);
    if (!localSortedSet.isEmpty())
    {
      if (CommonConfig.verbose)
        Log.d(TAG, "blockingUpdateNewMessageIndicator: count=" + i + ", isNew=" + paramBoolean1);
      ((MmsSmsNotificationInfo)localSortedSet.first()).deliver(paramContext, paramBoolean1, i, localSet.size());
    }
  }

  public static void blockingUpdateNewMessageIndicatorByUri(Context paramContext, Uri paramUri)
  {
    if (!MessageUtils.hasBlockedFlag(paramUri))
      blockingUpdateNewMessageIndicator(paramContext, true, false);
  }

  public static void cancelActivateMxFailure(Context paramContext)
  {
    cancelNotification(paramContext, MX_ACTIVATE_FAILED_NOTIFICATION_ID);
  }

  public static void cancelNotification(Context paramContext, int paramInt)
  {
    // Vibration is stopped whichever id is cancelled; the reminder is cancelled only for the
    // new-message id.
    VibratorManager.cancel();
    ((NotificationManager)paramContext.getSystemService("notification")).cancel(paramInt);
    if (paramInt == NOTIFICATION_ID)
      Reminder.cancelReminder(paramContext);
  }

  protected static CharSequence buildTickerMessage(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    Contact localContact = Contact.get(paramString1).load(true, true);
    String str1 = localContact.getName();
    // Line breaks become spaces so the ticker stays on one line. A null name still yields the ": "
    // separator.
    StringBuilder localStringBuilder = new StringBuilder(str1 == null ? "" : str1.replace('\n', ' ').replace('\r', ' '));
    localStringBuilder.append(':').append(' ');
    int i = localStringBuilder.length();
    if (!TextUtils.isEmpty(paramString2))
    {
      String str2 = paramString2.replace('\n', ' ').replace('\r', ' ');
      localStringBuilder.append(str2);
      localStringBuilder.append(' ');
    }
    if (!TextUtils.isEmpty(paramString3))
    {
      String str3 = paramString3.replace('\n', ' ').replace('\r', ' ');
      localStringBuilder.append(str3);
    }
    SpannableString localSpannableString = new SpannableString(localStringBuilder.toString());
    // Only the "name: " prefix is bold. For "Ann" with body "Hi" the text is "Ann: Hi" and the
    // span covers 0..5. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
    localSpannableString.setSpan(new StyleSpan(1), 0, i, 33);
    return localSpannableString;
  }

  private static int getDownloadFailedMessageCount(Context paramContext)
  {
    ContentResolver localContentResolver = paramContext.getContentResolver();
    String str = "m_type=" + String.valueOf(130) + " AND " + "st" + "=" + String.valueOf(135);
    Cursor localCursor = SqliteWrapper.query(paramContext, localContentResolver, MessageContract.CONTENT_URI, null, str, null, null);
    int i;
    if (localCursor == null)
      i = 0;
    else
    {
      i = localCursor.getCount();
      localCursor.close();
    }
    return i;
  }

  private static Uri getSmsFailedSound(Context paramContext, int paramInt)
  {
    return getSmsSound(paramContext, paramInt);
  }

  private static Uri getSmsSound(Context paramContext, int paramInt)
  {
    return getSoundUri(paramContext, paramInt);
  }

  private static Uri getSoundUri(Context paramContext, int paramInt)
  {
    Uri localUri = null;
    if (NotifyPreferenceActivity.isSoundNotificationEnable(paramContext))
    {
      SharedPreferences localSharedPreferences = MmsPreferenceManager.getMmsSharedPreferences(paramContext);
      String str2;
      // Bit 0x10 selects the received-message tone and wins over 0x8, the delivery-report tone;
      // init() registers defaults under the same two bits.
      if ((paramInt & 0x10) != 0)
        str2 = "pref_key_ringtone";
      else if ((paramInt & 0x8) != 0)
        str2 = "pref_key_delivery_ringtone";
      else
        str2 = null;
      if (str2 != null)
      {
        String str1 = localSharedPreferences.getString(str2, null);
        // A stored empty string means a silent choice and returns null. Only a missing key falls
        // through to the defaults.
        if (str1 != null)
        {
          if (!TextUtils.isEmpty(str1))
            localUri = Uri.parse(str1);
          return localUri;
        }
      }
      // no stored preference: fall back to the registered default sound, then the system one
      Uri localDefaultUri = SoundUriHelper.getDefaultSoundUri(paramContext, paramInt);
      if (localDefaultUri != null)
        localUri = SoundUriHelper.resolveSoundUri(localDefaultUri, paramInt);
      else
        localUri = RingtoneManager.getDefaultUri(2);
    }
    return localUri;
  }

  private static final MmsSmsNotificationInfo getMmsNewMessageNotificationInfo(Context paramContext, Set<Long> paramSet)
  {
    // Rows are newest first. Only the first row builds the notification; later rows only add their
    // thread ids.
    Cursor localCursor = SqliteWrapper.query(paramContext, paramContext.getContentResolver(), MessageContract.CONTENT_URI, MMS_STATUS_PROJECTION, "(msg_box=1 AND seen=0 AND (m_type=130 OR m_type=132))", null, "date_full desc");
    MmsSmsNotificationInfo localInfo = null;
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
        {
          // Column indexes follow MMS_STATUS_PROJECTION: 0 thread_id, 1 date_full, 2 _id, 3 sub, 4
          // sub_cs, 5 block_type, 6 mx_type.
          long l = localCursor.getLong(2);
          Uri localUri = MessageContract.CONTENT_URI.buildUpon().appendPath(Long.toString(l)).build();
          String str1 = AddressUtils.getFrom(paramContext, localUri);
          Contact localContact = Contact.get(str1).load(true, true);
          boolean isSendToVoiceMail = localContact.getSendToVoicemail();
          // If the newest sender goes to voicemail, null is returned and no thread ids are
          // recorded, even when other unseen rows exist.
          if (!isSendToVoiceMail)
          {
            String str2;
            if (MessageUtils.getPrefNotificationBodyEnabledWithSecure(paramContext))
              str2 = getMmsSubject(localCursor.getString(3), localCursor.getInt(4));
            else
              str2 = "";
            int j = localCursor.getInt(6);
            if (j > 0)
            {
              String str3 = MxTypeUtils.getMxTypePrefix(j);
              if (!TextUtils.isEmpty(str3))
                str2 = str3 + str2;
            }
            long l1 = localCursor.getLong(0);
            long l2 = localCursor.getLong(1);
            int i1 = localCursor.getInt(5);
            if (CommonConfig.verbose)
              LogHelper.debug(TAG, "getMmsNewMessageNotificationInfo: count=" + localCursor.getCount() + ", first addr = " + str1 + ", thread_id=" + l1);
            // A private sender hides name and body and passes thread 0, so the tap opens the
            // message list. With private notifications off, no info is built but the thread ids
            // are still recorded.
            if (MessageUtils.checkPrivateMessage(paramContext, localContact.getNumber()))
            {
              if (MessageUtils.getPrefPrivateNotificationEnabled(paramContext))
                localInfo = getNewMessageNotificationInfo("", "", paramContext, R.drawable.stat_notify_mms, null, 0L, l2, localCursor.getCount(), i1);
            }
            else
              localInfo = getNewMessageNotificationInfo(str1, str2, paramContext, R.drawable.stat_notify_mms, null, l1, l2, localCursor.getCount(), i1);
            paramSet.add(Long.valueOf(l1));
            while (localCursor.moveToNext())
            {
              l1 = localCursor.getLong(0);
              paramSet.add(Long.valueOf(l1));
            }
          }
        }
      }
      finally
      {
        localCursor.close();
      }
    return localInfo;
  }

  private static final MmsSmsNotificationInfo getNewMessageNotificationInfo(String paramString1, String paramString2, Context paramContext, int paramInt1, String paramString3, long paramLong1, long paramLong2, int paramInt2, int paramInt3)
  {
    Intent localIntent;
    // Thread id 0 opens the tab screen instead of a conversation.
    if (paramLong1 > 0L)
      localIntent = ComposeMessageRouterActivity.createIntent(paramContext, paramLong1);
    else
      localIntent = new Intent(paramContext, MmsTabActivity.class);
    String str1;
    if (TextUtils.isEmpty(paramString2))
      str1 = paramContext.getString(R.string.new_message_arrived);
    else
      str1 = paramString2;
    String str2 = paramContext.getString(R.string.unknown_sender);
    // A finance number is shown under the account name rather than the raw number.
    if (FinanceAccount.isFinanceNumber(paramString1))
      paramString1 = FinanceAccount.getName();
    if (!TextUtils.isEmpty(paramString1))
    {
      // the sender's name without the trailing ": "
      String tempStr = buildTickerMessage(paramContext, paramString1, null, null).toString();
      str2 = tempStr.substring(0, tempStr.length()-2);
    }
    CharSequence localCharSequence = buildTickerMessage(paramContext, paramString1, paramString3, str1);
    return new MmsSmsNotificationInfo(localIntent, str1, paramInt1, localCharSequence, paramLong2, str2, paramInt2, paramInt3);
  }

  static final MmsSmsDeliveryInfo getSmsNewDeliveryInfo(Context paramContext, Uri paramUri)
  {
    MmsSmsDeliveryInfo localInfo = null;
    if (paramUri != null)
    {
      Cursor localCursor = SqliteWrapper.query(paramContext, paramContext.getContentResolver(), paramUri, SMS_STATUS_PROJECTION, null, null, null);
      if (localCursor != null)
        try
        {
          if (localCursor.moveToFirst())
          {
            String str1 = localCursor.getString(2);
            String str2 = Contact.get(str1).load(true, true).getRealName();
            // Shows "Name(number)" when the contact has a real name, otherwise the number alone.
            String str3 = !TextUtils.isEmpty(str2) ? str2 + "(" + str1 + ")" : str1;
            // 3000 ms is carried as the delivery info time.
            localInfo = new MmsSmsDeliveryInfo(String.format(paramContext.getString(R.string.delivery_toast_body), str3), 3000L);
          }
        }
        finally
        {
          localCursor.close();
        }
    }
    return localInfo;
  }

  private static final MmsSmsNotificationInfo getSmsNewMessageNotificationInfo(Context paramContext, Set<Long> paramSet)
  {
    // Column indexes follow SMS_STATUS_PROJECTION: 0 thread_id, 1 date, 2 address, 3 subject, 4
    // body, 5 block_type.
    Cursor localCursor = SqliteWrapper.query(paramContext, paramContext.getContentResolver(), SmsProviderContract.CONTENT_URI, SMS_STATUS_PROJECTION, "(type = 1 AND seen = 0)", null, "date desc");
    MmsSmsNotificationInfo localInfo = null;
    if (localCursor != null)
      try
      {
        if (localCursor.moveToFirst())
        {
          String str1 = localCursor.getString(2);
          Contact localContact = Contact.get(str1).load(true, true);
          String str2;
          // Returning inside try still closes the cursor in finally. Here too, a voicemail sender
          // suppresses the notification and records no thread ids.
          if (localContact.getSendToVoicemail())
            return localInfo;
          if (MessageUtils.getPrefNotificationBodyEnabledWithSecure(paramContext))
            str2 = localCursor.getString(4);
          else
            str2 = "";
          long l1 = localCursor.getLong(0);
          long l2 = localCursor.getLong(1);
          int j = localCursor.getInt(5);
          if (CommonConfig.verbose)
            LogHelper.debug(TAG, "getSmsNewMessageNotificationInfo: count=" + localCursor.getCount() + ", first addr=" + str1 + ", thread_id=" + l1);
          // Same privacy rule as the MMS path: blank sender and body, thread 0.
          if (MessageUtils.checkPrivateMessage(paramContext, localContact.getNumber()))
          {
            if (MessageUtils.getPrefPrivateNotificationEnabled(paramContext))
              localInfo = getNewMessageNotificationInfo("", "", paramContext, R.drawable.stat_notify_sms, null, 0L, l2, localCursor.getCount(), j);
          }
          else
            localInfo = getNewMessageNotificationInfo(str1, str2, paramContext, R.drawable.stat_notify_sms, null, l1, l2, localCursor.getCount(), j);
          paramSet.add(Long.valueOf(l1));
          while (localCursor.moveToNext())
          {
            l1 = localCursor.getLong(0);
            paramSet.add(Long.valueOf(l1));
          }
        }
      }
      finally
      {
        localCursor.close();
      }
    return localInfo;
  }

  /**
   * A null info adds nothing and counts as 0.
   */
  private static final int accumulateNotificationInfo(SortedSet paramSortedSet, MmsSmsNotificationInfo paramInfo)
  {
    int j = 0;
    if (paramInfo != null) {
      paramSortedSet.add(paramInfo);
      j = paramInfo.mCount;
    }
    return j;
  }

  /**
   * Counts unread undelivered messages. With a non-null array, slot 0 gets the first row's thread
   * id, and slot 1 (if present) gets that id when every row shares it, else 0. Threads 5,5,5 give
   * {5,5}; threads 5,7 give {5,0}. With no rows the slots keep the caller's values.
   */
  private static int getUndeliveredMessageCount(Context paramContext, long[] paramArrayOfLong)
  {
    ContentResolver localContentResolver = paramContext.getContentResolver();
    String[] arrayOfString = { "thread_id" };
    Cursor localCursor = SqliteWrapper.query(paramContext, localContentResolver, UNDELIVERED_URI, arrayOfString, "read=0", null, null);
    int j;
    if (localCursor == null)
      j = 0;
    else
      try
      {
        j = localCursor.getCount();
        if ((paramArrayOfLong != null) && (localCursor.moveToFirst()))
        {
          paramArrayOfLong[0] = localCursor.getLong(0);
          if (paramArrayOfLong.length >= 2)
          {
            // second slot keeps the thread id only if all undelivered messages share it
            long l = paramArrayOfLong[0];
            while (localCursor.moveToNext())
            {
              if (localCursor.getLong(0) != l)
              {
                l = 0L;
                break;
              }
            }
            paramArrayOfLong[1] = l;
          }
        }
      }
      finally
      {
        localCursor.close();
      }
    return j;
  }

  private static String getMmsSubject(String paramString, int paramInt)
  {
    if (TextUtils.isEmpty(paramString))
      return "";
    // sub_cs is the charset used to decode the stored subject bytes.
    return new EncodedStringValue(paramInt, PduPersister.getBytes(paramString)).getString();
  }

  public static void init(Context paramContext)
  {
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("com.android.mms.NOTIFICATION_DELETED_ACTION");
    // Receives the delete intent set in updateNotification, so swiping the notification away stops
    // the reminder.
    paramContext.registerReceiver(sNotificationDeletedReceiver, localIntentFilter);
    SoundUriHelper.setDefaultSoundUri(paramContext, 8, Uri.parse("file:///" + StoragePaths.getMediaPath() + "/" + "mms_delivered.ogg"));
    SoundUriHelper.setDefaultSoundUri(paramContext, 16, Uri.parse("file:///" + StoragePaths.getMediaPath() + "/" + "mms_received.ogg"));
  }

  public static boolean isFailedToDeliver(Intent paramIntent)
  {
    // The flags checked here are put on the intent by notifyFailed.
    return (paramIntent != null) && (paramIntent.getBooleanExtra("undelivered_flag", false));
  }

  public static boolean isFailedToDownload(Intent paramIntent)
  {
    return (paramIntent != null) && (paramIntent.getBooleanExtra("failed_download_flag", false));
  }

  public static void nonBlockingUpdateDeliveryInfo(final Context paramContext, final Uri paramUri)
  {
    // Delivery reports default to on when the preference is unset. The provider query runs off the
    // caller's thread.
    if (MmsPreferenceManager.getMmsSharedPreferences(paramContext).getBoolean("pref_key_delivery_reports", true))
      new Thread(new Runnable()
      {
        public void run()
        {
          MmsSmsDeliveryInfo localInfo = MessagingNotification.getSmsNewDeliveryInfo(paramContext, paramUri);
          if (localInfo != null)
            MessagingNotification.updateDeliveryNotification(paramContext, true, localInfo.mTicker, localInfo.mTimeMillis);
        }
      }).start();
  }

  public static void nonBlockingUpdateNewMessageIndicator(final Context paramContext, final boolean paramBoolean1, final boolean paramBoolean2)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        MessagingNotification.blockingUpdateNewMessageIndicator(paramContext, paramBoolean1, paramBoolean2);
      }
    }).start();
  }

  public static void notifyDownloadFailed(Context paramContext, long paramLong)
  {
    notifyFailed(paramContext, true, paramLong, false);
  }

  private static void notifyFailed(Context paramContext, boolean paramBoolean1, long paramLong, boolean paramBoolean2)
  {
    SharedPreferences localSharedPreferences = MmsPreferenceManager.getMmsSharedPreferences(paramContext);
    // Nothing is posted or cancelled while notifications are disabled.
    if (!MessageUtils.getPrefNotificationEnabled(paramContext))
      return;
    NotificationManager localNotificationManager = (NotificationManager)paramContext.getSystemService("notification");
    String localCharSequence1;
    String str2;
    long[] arrayOfLong = new long[2];
    arrayOfLong[0] = 0L;
    // Slot 1 starts non-zero, so j stays 1 if the query returns no rows.
    arrayOfLong[1] = 1L;
    int i = getUndeliveredMessageCount(paramContext, arrayOfLong);
    // A send failure with no undelivered messages posts nothing. A download failure posts
    // regardless.
    if ((i == 0) && (!paramBoolean1))
      return;
    // j is 0 only for send failures spread over different threads; those open the message list
    // instead of one conversation.
    int j = (arrayOfLong[1] == 0L) && (!paramBoolean1) ? 0 : 1;
    Notification.Builder localBuilder = new Notification.Builder(paramContext);
    if (i > 1)
    {
      str2 = paramContext.getString(R.string.notification_failed_multiple, Integer.toString(i));
      localCharSequence1 = paramContext.getString(R.string.notification_failed_multiple_title);
    }
    else
    {
      localCharSequence1 = paramBoolean1 ? paramContext.getString(R.string.message_download_failed_title) : paramContext.getString(R.string.message_send_failed_title);
      str2 = paramContext.getString(R.string.message_failed_body);
    }
    Intent localIntent;
    if (j != 0)
    {
      localIntent = new Intent(paramContext, ComposeMessageRouterActivity.class);
      if (paramBoolean1)
        localIntent.putExtra("failed_download_flag", true);
      else
      {
        // For send failures the target thread is the first undelivered row, not the argument.
        paramLong = arrayOfLong[0];
        localIntent.putExtra("undelivered_flag", true);
      }
      localIntent.putExtra("thread_id", paramLong);
    }
    else
      localIntent = new Intent(paramContext, MmsTabActivity.class);
    // Extras of an existing pending intent are replaced.
    PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    localBuilder.setContentTitle(localCharSequence1);
    localBuilder.setContentText(str2);
    localBuilder.setSmallIcon(R.drawable.stat_notify_sms_failed);
    localBuilder.setTicker(localCharSequence1);
    localBuilder.setAutoCancel(true);
    localBuilder.setContentIntent(localPendingIntent);
    // The large icon is optional; on OutOfMemoryError the notification is posted without it.
    try
    {
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)paramContext.getResources().getDrawable(R.drawable.stat_notify_mms_large);
      if ((localBitmapDrawable != null) && ((localBitmapDrawable instanceof BitmapDrawable)))
        localBuilder.setLargeIcon(localBitmapDrawable.getBitmap());
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      LogHelper.verbose("MessagingNotification", "setLargeIcon OOM");
    }
    // Vibration and the delivery-tone sound apply only when the caller asks for an alert.
    if (paramBoolean2)
    {
      VibratorManager.vibrate(paramContext);
      localBuilder.setSound(getSmsFailedSound(paramContext, 8));
    }
    Notification localNotification = localBuilder.getNotification();
    int k;
    // Download and send failures use separate ids, so each can be cancelled on its own.
    if (paramBoolean1)
      k = 531;
    else
      k = 789;
    localNotificationManager.notify(k, localNotification);
  }

  public static void notifySendFailed(Context paramContext)
  {
    notifySendFailed(paramContext, false);
  }

  public static void notifySendFailed(Context paramContext, boolean paramBoolean)
  {
    notifyFailed(paramContext, false, 0L, paramBoolean);
  }

  public static void notifyActivateMxFailure(Context paramContext, int paramInt)
  {
    String str = paramContext.getString(R.string.mx_activate_error_title);
    Intent localIntent = new Intent(paramContext, MessagingPreferenceActivity.class);
    String localObject;
    // Code 1 and 2 have their own text; every other code gets the server error text.
    switch(paramInt)
    {
    case 1:
      localObject = paramContext.getString(R.string.mx_activate_error_sim_change);
      break;
    case 2:
      localObject = paramContext.getString(R.string.mx_activate_error_malformed_info);
      break;
    default:
      localObject = paramContext.getString(R.string.mx_activate_error_server);
      break;
    }
    localIntent.putExtra("extra_mx_failure_code", paramInt);
    // Each failure builds a fresh pending intent carrying the new code.
    PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    Notification.Builder localBuilder = new Notification.Builder(paramContext);
    localBuilder.setTicker(str);
    localBuilder.setContentTitle(str);
    localBuilder.setContentText(localObject);
    localBuilder.setSmallIcon(android.R.drawable.stat_sys_warning);
    localBuilder.setWhen(System.currentTimeMillis());
    localBuilder.setContentIntent(localPendingIntent);
    try
    {
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)paramContext.getResources().getDrawable(R.drawable.stat_notify_mms_large);
      if ((localBitmapDrawable != null) && ((localBitmapDrawable instanceof BitmapDrawable)))
        localBuilder.setLargeIcon(localBitmapDrawable.getBitmap());
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      Log.v("MessagingNotification", "setLargeIcon OOM");
    }
    ((NotificationManager)paramContext.getSystemService("notification")).notify(MX_ACTIVATE_FAILED_NOTIFICATION_ID, localBuilder.getNotification());
  }

  static void playDeliveryReportRingTone(Context paramContext, SharedPreferences paramSharedPreferences)
  {
    Uri localUri = getSmsSound(paramContext, 8);
    if (localUri != null)
      AudioManagerHelper.playRingtone(paramContext, localUri);
  }

  public static void updateDeliveryNotification(final Context paramContext, boolean paramBoolean, CharSequence paramCharSequence, long paramLong)
  {
    if (!paramBoolean)
      return;
    final SharedPreferences localSharedPreferences = MmsPreferenceManager.getMmsSharedPreferences(paramContext);
    // The ringtone is posted to mToastHandler, so it plays on that handler's thread rather than
    // the caller's.
    if (!MessageUtils.getPrefNotificationEnabled(paramContext))
      return;
    mToastHandler.post(new Runnable()
    {
      public void run()
      {
        MessagingNotification.playDeliveryReportRingTone(paramContext, localSharedPreferences);
      }
    });
  }

  static void updateNotification(Context paramContext, Intent paramIntent, String paramString1, int paramInt1, boolean paramBoolean, CharSequence paramCharSequence, long paramLong, String paramString2, int paramInt2, int paramInt3, int paramInt4)
  {
    if (!MessageUtils.getPrefNotificationEnabled(paramContext))
      return;
    String str1 = paramString2;
    Intent localIntent = paramIntent;
    // paramInt3 is the number of distinct threads; more than one switches to a generic title and
    // an intent for the conversation list.
    if (paramInt3 > 1)
    {
      str1 = paramContext.getString(R.string.notification_multiple_title);
      localIntent = new Intent("android.intent.action.MAIN");
      localIntent.setPackage(paramContext.getPackageName());
      localIntent.setType("vnd.android-dir/mms-sms");
    }
    String str2 = paramString1;
    // paramInt2 is the total unseen count; more than one replaces the body text with a count.
    if (paramInt2 > 1)
      str2 = paramContext.getString(R.string.notification_multiple, Integer.toString(paramInt2));
    // -16711936 is 0xFF00FF00, opaque green in ARGB; it is used when the setting is unset.
    int i = Settings.System.getInt(paramContext.getContentResolver(), "mms_breathing_light_color", -16711936);
    int j = Settings.System.getInt(paramContext.getContentResolver(), "mms_breathing_light_freq", 4000);
    int[] arrayOfInt = RatioSplitter.splitThreeQuarters(j);
    Notification.Builder localBuilder = new Notification.Builder(paramContext);
    localBuilder.setContentTitle(str1);
    localBuilder.setContentText(str2);
    localBuilder.setSmallIcon(paramInt1);
    localBuilder.setTicker(paramCharSequence);
    localBuilder.setWhen(paramLong);
    localBuilder.setAutoCancel(true);
    localBuilder.setContentIntent(PendingIntent.getActivity(paramContext, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    localBuilder.setDeleteIntent(PendingIntent.getBroadcast(paramContext, 0, sNotificationOnDeleteIntent, 0));
    // setLights takes on-time then off-time, taken from slots 1 and 0 of the split.
    localBuilder.setLights(i, arrayOfInt[1], arrayOfInt[0]);
    // 5 is DEFAULT_SOUND | DEFAULT_LIGHTS.
    localBuilder.setDefaults(5);
    try
    {
      BitmapDrawable localBitmapDrawable = (BitmapDrawable)paramContext.getResources().getDrawable(R.drawable.stat_notify_mms_large);
      if ((localBitmapDrawable != null) && ((localBitmapDrawable instanceof BitmapDrawable)))
        localBuilder.setLargeIcon(localBitmapDrawable.getBitmap());
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      LogHelper.verbose("MessagingNotification", "setLargeIcon OOM");
    }
    // When not new, the notification is built but never posted; the caller's earlier cancel leaves
    // nothing on screen.
    if (!paramBoolean)
      return;
    Notification localNotification = localBuilder.getNotification();
    // Any reflection failure is only logged, and the notification is still posted without the
    // count.
    if (MmsApp.isMiuiROM())
      try
      {
        // attach the message count through the ROM's extra notification object
        Object localObject = Class.forName("android.app.MiuiNotification").newInstance();
        Field localField = localObject.getClass().getDeclaredField("messageCount");
        localField.setAccessible(true);
        localField.set(localObject, paramInt2);
        localNotification.getClass().getField("extraNotification").set(localNotification, localObject);
      }
      catch (NoSuchFieldException localNoSuchFieldException)
      {
          LogHelper.verbose("miuiNotification error: " + localNoSuchFieldException.getMessage());
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
          LogHelper.verbose("miuiNotification error: " + localIllegalArgumentException.getMessage());
      }
      catch (IllegalAccessException localIllegalAccessException)
      {
          LogHelper.verbose("miuiNotification error: " + localIllegalAccessException.getMessage());
      }
      catch (ClassNotFoundException localClassNotFoundException)
      {
          LogHelper.verbose("miuiNotification error: " + localClassNotFoundException.getMessage());
      }
      catch (InstantiationException localInstantiationException)
      {
          LogHelper.verbose("miuiNotification error: " + localInstantiationException.getMessage());
      }
    // Block type 1 is posted directly under NOTIFICATION_ID with the builder's defaults.
    if (paramInt4 == 1)
    {
      ((NotificationManager)paramContext.getSystemService("notification")).notify(NOTIFICATION_ID, localNotification);
      return;
    }
    // Other block types keep only default lights, add the configured vibration and
    // received-message sound, and are handed to Reminder rather than posted here.
    localNotification.defaults = 4;
    if (VibratorManager.isVibrateEnabled(paramContext))
      localNotification.vibrate = VibratorManager.DEFAULT_VIBRATE_PATTERN;
    localNotification.sound = getSmsSound(paramContext, 16);
    Reminder.newNotification(paramContext, localNotification);
  }

  public static void updateDownloadFailedNotification(Context paramContext)
  {
    // Only cancels; this method never posts a download failure.
    if (getDownloadFailedMessageCount(paramContext) < 1)
      cancelNotification(paramContext, 531);
  }

  public static void updateSendFailedNotification(Context paramContext)
  {
    // Posts with no vibration or sound when undelivered messages remain.
    if (getUndeliveredMessageCount(paramContext, null) < 1)
      cancelNotification(paramContext, 789);
    else
      notifySendFailed(paramContext);
  }

  public static void updateSendFailedNotificationForThread(Context paramContext, long paramLong)
  {
    long[] arrayOfLong = new long[2];
    arrayOfLong[0] = 0L;
    arrayOfLong[1] = 0L;
    // Cancels only when every unread undelivered message belongs to the given thread; slot 1 is
    // non-zero just in that case.
    if ((getUndeliveredMessageCount(paramContext, arrayOfLong) > 0) && (arrayOfLong[0] == paramLong) && (arrayOfLong[1] != 0L))
      cancelNotification(paramContext, 789);
  }

  public static class MmsSmsDeliveryInfo
  {
    public final CharSequence mTicker;
    public final long mTimeMillis;

    public MmsSmsDeliveryInfo(CharSequence paramCharSequence, long paramLong)
    {
      this.mTicker = paramCharSequence;
      this.mTimeMillis = paramLong;
    }
  }

  // newest notification first
  private static class MmsSmsNotificationInfoComparator
    implements Comparator
  {
    private MmsSmsNotificationInfoComparator()
    {
    }

    public int compare(Object paramObject1, Object paramObject2)
    {
      MmsSmsNotificationInfo local1 = (MmsSmsNotificationInfo)paramObject1;
      MmsSmsNotificationInfo local2 = (MmsSmsNotificationInfo)paramObject2;
      return Long.compare(local2.mTimeMillis, local1.mTimeMillis);
    }
  }

  private static class OnDeletedReceiver extends BroadcastReceiver
  {
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      if (MessagingNotification.NOTIFICATION_DELETED_ACTION.equals(paramIntent.getAction()))
        Reminder.cancelReminder(paramContext);
    }
  }

  private static class MmsSmsNotificationInfo
  {
    final int mBlockType;
    final int mCount;
    final int mIconId;
    final Intent mInfoIntent;
    final String mInfoText;
    final long mTimeMillis;
    final CharSequence mTicker;
    final String mTitle;

    MmsSmsNotificationInfo(Intent paramIntent, String paramString1, int paramInt1, CharSequence paramCharSequence, long paramLong, String paramString2, int paramInt2, int paramInt3)
    {
      this.mInfoIntent = paramIntent;
      this.mInfoText = paramString1;
      this.mIconId = paramInt1;
      this.mTicker = paramCharSequence;
      this.mTimeMillis = paramLong;
      this.mTitle = paramString2;
      this.mCount = paramInt2;
      this.mBlockType = paramInt3;
    }

    void deliver(Context paramContext, boolean paramBoolean, int paramInt1, int paramInt2)
    {
      MessagingNotification.updateNotification(paramContext, this.mInfoIntent, this.mInfoText, this.mIconId, paramBoolean, this.mTicker, this.mTimeMillis, this.mTitle, paramInt1, paramInt2, this.mBlockType);
    }
  }
}
