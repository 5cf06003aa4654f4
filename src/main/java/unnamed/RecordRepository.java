package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The record store (SQLite): which saved files are new and which were opened, and the recordings
 * that were split into segments.
 */
public class RecordRepository extends SQLiteOpenHelper {
    private static RecordRepository instance;

    private RecordRepository(Context context) {
        super(context, "records.db", null, 1);
    }

    public static synchronized RecordRepository getInstance() {
        if (instance == null) {
            instance = new RecordRepository(MyApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (name TEXT PRIMARY KEY, time TEXT, state INTEGER)");
        db.execSQL("CREATE TABLE segments (start_name TEXT, end_name TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the record, replacing an earlier one of the same name. */
    public synchronized void addRecord(RecordItem item) {
        if (item == null || item.name == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", item.name);
        values.put("time", item.time);
        values.put("state", item.state);
        getWritableDatabase().insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insert(RecordItem item) {
        addRecord(item);
    }

    /** Names of the opened records (true) or of those not opened yet (false). */
    public synchronized List<String> loadRecords(boolean opened) {
        List<String> names = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("records", new String[]{"name"}, "state = ?",
                new String[]{opened ? "1" : "0"}, null, null, "time");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * The record of the name (with openedOnly, only if it was opened); a record with no name
     * when there is none.
     */
    public synchronized RecordItem findRecord(String name, boolean openedOnly) {
        String selection = openedOnly ? "name = ? AND state = 1" : "name = ?";
        Cursor cursor = getReadableDatabase().query("records", new String[]{"name", "time", "state"},
                selection, new String[]{name == null ? "" : name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new RecordItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
            }
            return new RecordItem(null, null, 0);
        } finally {
            cursor.close();
        }
    }

    public synchronized void addSegment(recordSegmentEvent event) {
        ContentValues values = new ContentValues();
        values.put("start_name", event.startName);
        values.put("end_name", event.endName);
        values.put("count", event.segments);
        getWritableDatabase().insert("segments", null, values);
    }
}
