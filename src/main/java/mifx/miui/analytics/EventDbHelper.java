/*
 * Creates the SQLite table for one analytics database file, with its name passed in by the caller.
 * The table has an autoincrement key and one column for each argument of Store.write.
 */
package mifx.miui.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class EventDbHelper extends SQLiteOpenHelper{
	private String tableName ;
	
	public EventDbHelper(Context context, String name,String tableName, int version) {
		super(context, name, null,version);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only time and value are stored as text here. Callers pass them already turned into
		// strings, such as a millisecond count or "false".
		String s = String.format("create table %s(_id integer primary key autoincrement, type integer, event_id text, param text, time text, value text)" , tableName);
		
		db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
