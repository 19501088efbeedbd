/*
 * Reads and writes place records in PushDatabase's location table, one row per push id. `open`
 * must be called before `insert` or `getRecord`, because only `PushDatabase.open` sets the `db`
 * field they use. `close` releases the helper afterwards.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The offline-shop push places, in PushDatabase's location table.
 */
public class MessageStore {

	private final PushDatabase database;

	public MessageStore(Context context) {
		database = new PushDatabase(context);
	}

	public MessageStore open() {
		database.open();
		return this;
	}

	public void close() {
		database.close();
	}

	public long insert(MessageRecord record) {
		ContentValues values = new ContentValues();
		values.put("push_id", record.id);
		values.put("latitude", record.latitude);
		values.put("longitude", record.longitude);
		values.put("name", record.title);
		values.put("link", record.link);
		values.put("imgurl", record.imageUrl);
		// `push_id` is the table's primary key. A second insert for the same push id is not
		// replaced; `SQLiteDatabase.insert` returns -1 instead.
		return database.db.insert(PushDatabase.LOCATION_TABLE, null, values);
	}

	/** The place of the push with this row id, or null. */
	public MessageRecord getRecord(long pushId) {
		// Because `push_id` is the primary key, this query returns at most one row.
		Cursor c = database.db.query(PushDatabase.LOCATION_TABLE, null, "push_id = ?",
				new String[]{String.valueOf(pushId)}, null, null, null);
		try {
			if (!c.moveToFirst()) return null;
			return new MessageRecord(pushId, c.getDouble(c.getColumnIndexOrThrow("latitude")),
					c.getDouble(c.getColumnIndexOrThrow("longitude")), c.getString(c.getColumnIndexOrThrow("name")),
					c.getString(c.getColumnIndexOrThrow("link")), c.getString(c.getColumnIndexOrThrow("imgurl")));
		} finally {
			// The cursor is closed on every path: a record returned, null returned, or a column
			// lookup throwing.
			c.close();
		}
	}
}
