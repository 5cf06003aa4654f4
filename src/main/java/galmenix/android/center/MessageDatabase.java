/*
 * Stores received messages in one SQLite table through a single process-wide helper created by
 * init; getInstance returns null until init has run. Writes serialize the whole message with Gson
 * into the json column and copy its read state and time into their own columns. Reads parse that
 * JSON and then overwrite id, read and time from the columns, so the columns decide those fields.
 */
package galmenix.android.center;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The received messages, one row each: the message as JSON, its read state (1 read, 0 unread)
 * and the time it came. Lists are newest first.
 */
class MessageDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "message";
    private static MessageDatabase instance;
    private final Gson gson = new Gson();

    private MessageDatabase(Context context) {
        super(context, "message_center.db", null, 1);
    }

    static synchronized void init(Context context) {
        if (instance == null) {
            // The application context keeps the shared helper from holding an Activity.
            instance = new MessageDatabase(context.getApplicationContext());
        }
    }

    static MessageDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, read INTEGER NOT NULL, time INTEGER NOT NULL, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the message and returns its new id. */
    int addMessage(Message message) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0 so countMessageByStatus can count by it.
        values.put("read", message.isRead() ? 1 : 0);
        values.put("time", message.getTime());
        values.put("json", gson.toJson(message));
        // insert returns the new row id, or -1 when the insert fails; the long is narrowed to int.
        return (int) getWritableDatabase().insert(TABLE, null, values);
    }

    void updateStatusRead(Message message) {
        ContentValues values = new ContentValues();
        // Only the read column changes; the JSON keeps its old read value, which query overrides.
        values.put("read", message.isRead() ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(message.getId())});
    }

    void deleteMessage(Message message) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(message.getId())});
    }

    void deleteAllMessage() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    long countMessageByStatus(int read) {
        // Pass 0 for the unread count, or 1 for the read count.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "read = ?", new String[]{String.valueOf(read)});
    }

    List<Message> getAllMessage() {
        return query(null, null);
    }

    /** The message of the id, or null. */
    Message getMessageById(int id) {
        List<Message> messages = query("id = ?", new String[]{String.valueOf(id)});
        // The id is the primary key, so at most one row matches.
        return messages.isEmpty() ? null : messages.get(0);
    }

    private List<Message> query(String selection, String[] args) {
        List<Message> messages = new ArrayList<>();
        // try-with-resources closes the cursor even if a row fails to parse.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "read", "time", "json"},
                selection, args, null, null, "time DESC, id DESC")) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection above: 0 id, 1 read, 2 time, 3 json.
                Message message = gson.fromJson(cursor.getString(3), Message.class);
                message.setId(cursor.getInt(0));
                message.setRead(cursor.getInt(1) == 1);
                message.setTime(cursor.getLong(2));
                messages.add(message);
            }
        }
        return messages;
    }
}
