/*
 * Stores each dropped event as one row in a log_event_dropped table, created on construction if
 * absent, and counts rows per reason when metrics load; close closes the database.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for transport-runtime's SQLiteEventStore (package-private parts): its cursor Function,
 * the metadata Entry, and dropped-event records kept in a log_event_dropped table.
 */
public final class EventDatabase implements EventStore {

    public interface Function {
        Object apply(Object o);
    }

    public static final class Entry {
        public final String key;
        public final String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private final SQLiteDatabase db;

    public EventDatabase(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS log_event_dropped (time INTEGER, reason TEXT, payload TEXT)");
    }

    @Override
    public void insertEvent(long timestampMillis, DroppedEvent.Reason reason, String payload) {
        db.execSQL("INSERT INTO log_event_dropped (time, reason, payload) VALUES (?, ?, ?)",
                new Object[]{timestampMillis, reason.name(), payload});
    }

    @Override
    public EventMetrics loadClientMetrics() {
        Map<DroppedEvent.Reason, Long> counts = new EnumMap<>(DroppedEvent.Reason.class);
        try (Cursor c = db.rawQuery("SELECT reason, COUNT(*) FROM log_event_dropped GROUP BY reason", null)) {
            while (c.moveToNext()) {
                counts.put(DroppedEvent.Reason.valueOf(c.getString(0)), c.getLong(1));
            }
        }
        return new EventMetrics(counts);
    }

    @Override
    public void close() {
        db.close();
    }
}
