/*
 * Fills a list view from a background query of the locked-messages URI, turning each cursor row
 * into a MessageItem shown by a BookmarkListItem view. load() cancels any pending list query and
 * starts a new one, and when it finishes BackgroundQueryHandler swaps the result in with
 * changeCursor. Rows are converted by getCachedMessageItem, which reuses MessageItems from a map
 * of at most CACHE_SIZE entries keyed by getKey, and notifyDataSetChanged empties that map.
 * mapPositionToId returns the same key so EditableListView can identify rows, and deleteBookmark
 * writes locked = 0 for one message before reloading.
 */
package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import ixtavex.android.provider.MessageContract;
import com.xiaomi.mms.providers.SmsProviderContract;

import com.android.mms.bookmark.BookmarkListItem;
import com.android.mms.ui.MessageListAdapter.ColumnsMap;
import com.android.mms.util.EditableListView;
import com.google.android.mms.MmsException;
import com.miui.mmslite.R;
import com.xiaomi.mms.mx.cache.ImageManager2;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.xiaomi.mms.providers.MmsSmsContract;

public class BookmarkListAdapter extends CursorAdapter implements
		EditableListView.EditableListIdMapper {

	private static final String TAG = "BookmarkListAdapter";
	private static final int MESSAGE_LIST_QUERY_TOKEN = 1001;
	private static final int DELETE_MESSAGE_TOKEN = 1000;
	private Context mContext;
	private final LinkedHashMap<Long, MessageItem> mMessageItemCache;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ColumnsMap mColumnsMap;
	private LayoutInflater mInflater;
	private Handler mHandler;
	private static final int CACHE_SIZE = 50;
	private boolean mLinksable;
	private static final Uri CONTENT_ALL_LOCKED_URI = MmsSmsContract.CONTENT_LOCKED_URI
			.buildUpon().appendQueryParameter("privacy_flag", "0").build();
	static final String[] PROJECTION = MessageListAdapter.PROJECTION;
	private ImageManager2 mImageWorker;

	/**
	 * The adapter starts with a null cursor, so the list stays empty until the first load() query
	 * completes.
	 */
	public BookmarkListAdapter(Context paramContext) {
		super(paramContext, null);
		this.mHandler = new Handler();
		this.mContext = paramContext;
		this.mBackgroundQueryHandler = new BackgroundQueryHandler(this,
				paramContext.getContentResolver());
		this.mColumnsMap = new ColumnsMap();
		this.mInflater = ((LayoutInflater) paramContext
				.getSystemService("layout_inflater"));
		// Access-ordered cache that drops the least recently used items
		this.mMessageItemCache = new LinkedHashMap<Long, MessageItem>(10, 1.0F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, MessageItem> eldest) {
				// This runs after each put, so the map never holds more than 50 items; the 51st
				// insert evicts the entry least recently read or written.
				return size() > CACHE_SIZE;
			}
		};
	}

	public void setImageWorker(ImageManager2 paramImageWorker) {
		this.mImageWorker = paramImageWorker;
	}

	public void load() {
		// Cancelling first drops a list query still waiting in the handler, so a newer load
		// replaces it; a query already running can still deliver its cursor.
		this.mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
		try {
			this.mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN,
					null, CONTENT_ALL_LOCKED_URI, PROJECTION, null, null, null);
		} catch (SQLiteException localSQLiteException) {
			// The exception is passed to SqliteWrapper instead of being thrown, so load returns
			// normally.
			SqliteWrapper.checkSQLiteException(mContext, localSQLiteException);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Items built from the old rows are discarded, so the next lookup rebuilds them from the
		// current cursor.
		this.mMessageItemCache.clear();
	}

	public List<MessageItem> getCheckedItems(
			HashSet<Integer> paramHashSet) {
		ArrayList<MessageItem> localArrayList = new ArrayList<MessageItem>();
		if (paramHashSet != null) {
			Iterator<Integer> localIterator = paramHashSet.iterator();
			// getItem moves the adapter's cursor to each position; the result follows the set's
			// iteration order, not list order.
			while (localIterator.hasNext())
				localArrayList.add(getCachedMessageItem((Cursor) getItem(((Integer) localIterator
						.next()).intValue())));
		}
		return localArrayList;
	}

	public void deleteBookmark(MessageItem paramMessageItem) {
		Uri localUri;
		// SMS ids go to the SMS provider URI, anything else to MessageContract, e.g. an SMS with
		// id 42 becomes that CONTENT_URI with /42 appended.
		if (paramMessageItem.isSms()) {
			localUri = SmsProviderContract.CONTENT_URI;
		} else {
			localUri = MessageContract.CONTENT_URI;
		}
		Uri uri = ContentUris.withAppendedId(localUri,
				paramMessageItem.getMsgId());
		ContentValues localContentValues = new ContentValues(1);
		localContentValues.put("locked", Integer.valueOf(0));
		// onQueryComplete only reacts to the list-query token, so the update's outcome is not
		// observed here; the load() that follows refreshes the list.
		mBackgroundQueryHandler.startUpdate(DELETE_MESSAGE_TOKEN, null,
				uri, localContentValues, null, null);
		load();
	}

	@Override
	public View newView(Context paramContext, Cursor paramCursor,
			ViewGroup paramViewGroup) {
		// newView both inflates and fills the view; bindView later refills recycled views with
		// another row.
		MessageItem localMessageItem = getCachedMessageItem(paramCursor);
		BookmarkListItem localBookmarkListItem = (BookmarkListItem) mInflater
				.inflate(R.layout.bookmark_list_item, paramViewGroup, false);
		localBookmarkListItem.setImageWorker(mImageWorker);
		localBookmarkListItem.show(localMessageItem);
		return localBookmarkListItem;
	}

	@Override
	public void bindView(View paramView, Context paramContext,
			Cursor paramCursor) {
		MessageItem localMessageItem = getCachedMessageItem(paramCursor);
		((BookmarkListItem) paramView).rebind(localMessageItem);
	}

	public MessageItem getCachedMessageItem(Cursor paramCursor) {
		// Both column indices come from ColumnsMap, so the cursor must follow the PROJECTION
		// layout.
		return getCachedMessageItem(paramCursor.getString(this.mColumnsMap.mColumnMsgType),
				paramCursor.getLong(this.mColumnsMap.mColumnMsgId), paramCursor);
	}

	public MessageItem getCachedMessageItem(String paramString, long paramLong,
			Cursor paramCursor) {
		MessageItem localMessageItem = (MessageItem) this.mMessageItemCache
				.get(getKey(paramString, paramLong));
		// An item is built only on a cache miss with the cursor on a real row; a closed cursor or
		// one before the first or after the last row yields null.
		if ((localMessageItem == null) && (paramCursor != null)
				&& (isCursorValid(paramCursor)))
			try {
				localMessageItem = new MessageItem(this.mContext, paramString,
						paramCursor, this.mColumnsMap, true);
				// The key uses the item's own type and id, e.g. mms 7 gives -7 and sms 7 gives 7.
				this.mMessageItemCache.put(
						getKey(localMessageItem.getType(),
								localMessageItem.getMsgId()), localMessageItem);
			} catch (MmsException localMmsException) {
				// The error is logged, with fixed text when there is no message, and null is
				// returned without caching, so a later call tries again.
				String str = localMmsException.getMessage() == null ? "Caught MmsException": localMmsException.getMessage();
				LogHelper.e(TAG, str);
				localMessageItem = null;
			}
		return localMessageItem;
	}

	private boolean isCursorValid(Cursor paramCursor) {
		return !paramCursor.isClosed() && !paramCursor.isBeforeFirst()
				&& !paramCursor.isAfterLast();
	}

	// MMS ids are negated so they do not collide with SMS ids
	public static long getKey(String paramString, long paramLong) {
		if ("mms".equals(paramString)) {
			paramLong = -paramLong;
		}
		return paramLong;
	}

	@Override
	public long mapPositionToId(int paramInt) {
		// Returns 0 when there is no row; otherwise the same key the cache uses, so positions and
		// cached items share one id space.
		long l = 0L;
		Cursor localCursor = (Cursor) getItem(paramInt);
		if (localCursor != null) {
			String str = localCursor.getString(this.mColumnsMap.mColumnMsgType);
			l = localCursor.getLong(this.mColumnsMap.mColumnMsgId);
			l = getKey(str, l);
		}
		return l;
	}

	final class BackgroundQueryHandler extends AsyncQueryHandler {

		final BookmarkListAdapter adapter;

		public BackgroundQueryHandler(
				BookmarkListAdapter adapter, ContentResolver cr) {
			super(cr);
			this.adapter = adapter;
		}

		@Override
		protected void onQueryComplete(int paramInt, Object paramObject,
				Cursor paramCursor) {
			switch (paramInt) {
			default:
				break;
			case MESSAGE_LIST_QUERY_TOKEN:
				// A null or closed cursor is ignored and the adapter keeps its current one;
				// changeCursor closes the previous cursor when swapping.
				if ((paramCursor != null) && (!paramCursor.isClosed()))
					this.adapter.changeCursor(paramCursor);
				break;
			}
			return;
		}
	}

}
