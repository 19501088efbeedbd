package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * The app's database: the received pushes (push history), the bookmarks, and the offline-shop
 * locations that MessageStore keeps. Open it, run the operation, close it.
 */
public class PushDatabase {

	static final String DB_NAME = "powerapp.db";
	/**
	 * onUpgrade does nothing, so raising this version leaves the old tables as they are.
	 */
	private static final int DB_VERSION = 1;
	static final String PUSH_TABLE = "push_history";
	static final String BOOKMARK_TABLE = "bookmark";
	static final String LOCATION_TABLE = "push_location";
	/**
	 * Each page holds at most ten rows; the next page starts at offset plus ten.
	 */
	private static final int PAGE_SIZE = 10;

	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only check_yn has a default, so a fresh push counts as benefit not received.
			db.execSQL("CREATE TABLE " + PUSH_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " msg TEXT, title TEXT, imgurl TEXT, regdate TEXT, key TEXT, loadurl TEXT, ctp TEXT,"
					+ " read_yn TEXT, silent_yn TEXT, check_yn TEXT DEFAULT 'N')");
			db.execSQL("CREATE TABLE " + BOOKMARK_TABLE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " bookmark_title TEXT, bookmark_url TEXT, bookmark_imgurl TEXT, bookmark_folder TEXT)");
			// push_id is not autoincremented: it takes the push's row id, so there is one place
			// per push.
			db.execSQL("CREATE TABLE " + LOCATION_TABLE + " (push_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL,"
					+ " name TEXT, link TEXT, imgurl TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Helper helper;
	SQLiteDatabase db;

	public PushDatabase(Context context) {
		helper = new Helper(context);
	}

	public PushDatabase open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper closes db as well; open again before the next operation.
		helper.close();
	}

	/**
	 * Stores a received push and returns its row id. silentYn marks a push stored without its own
	 * notification (its share is hidden); check_yn stays "N" until its benefit is received.
	 */
	public long insertMessage(String msg, String title, String imgUrl, String regDate, String key,
			String loadUrl, String ctp, String readYn, String silentYn) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("title", title);
		values.put("imgurl", imgUrl);
		values.put("regdate", regDate);
		values.put("key", key);
		values.put("loadurl", loadUrl);
		values.put("ctp", ctp);
		values.put("read_yn", readYn);
		values.put("silent_yn", silentYn);
		return db.insert(PUSH_TABLE, null, values);
	}

	/** Sets the silent flag of the pushes with this key (del_y / del_n). */
	public int updateFlag(String key, String flag) {
		ContentValues values = new ContentValues();
		values.put("silent_yn", flag);
		// Every row sharing this key is updated, and the count of rows is returned.
		return db.update(PUSH_TABLE, values, "key = ?", new String[]{key});
	}

	/** Replaces the text and links of the pushes with this key (the "re" retry). */
	public int updateRecord(String msg, String title, String key, String imgUrl, String loadUrl) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("title", title);
		values.put("imgurl", imgUrl);
		values.put("loadurl", loadUrl);
		// check_yn, read_yn and regdate keep their stored values.
		return db.update(PUSH_TABLE, values, "key = ?", new String[]{key});
	}

	/** Marks one push's benefit as received. */
	public int updateRead(int id, String checkYn) {
		ContentValues values = new ContentValues();
		values.put("check_yn", checkYn);
		// Returns 0 when no row has this id.
		return db.update(PUSH_TABLE, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
	}

	/** A page of ten pushes, newest first, starting at the given offset. */
	public Cursor queryByStatus(String offset) {
		return page(PUSH_TABLE, offset);
	}

	private Cursor page(String table, String offset) {
		// The offset is bound as a parameter and the limit is the constant. Rows are sorted by _ID
		// descending, so offset "10" gives the 11th to 20th newest rows.
		return db.rawQuery("SELECT * FROM " + table + " ORDER BY " + BaseColumns._ID + " DESC LIMIT "
				+ PAGE_SIZE + " OFFSET ?", new String[]{offset});
	}

	public long insertBookmark(String title, String url, String folder) {
		ContentValues values = new ContentValues();
		values.put("bookmark_title", title);
		values.put("bookmark_url", url);
		values.put("bookmark_folder", folder);
		// bookmark_imgurl is left null here.
		return db.insert(BOOKMARK_TABLE, null, values);
	}

	public int updateBookmarkTitle(int id, String title) {
		ContentValues values = new ContentValues();
		values.put("bookmark_title", title);
		return db.update(BOOKMARK_TABLE, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
	}

	/** A page of ten bookmarks, newest first, starting at the given offset. */
	public Cursor query(int offset) {
		return page(BOOKMARK_TABLE, String.valueOf(offset));
	}

	public int delete(int id) {
		return db.delete(BOOKMARK_TABLE, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
	}
}
