package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Migration to add a payload_encoding column to database.
 */
public final class PayloadEncodingMigration implements EventSchema.Migration {

    @Override
    public final void upgrade(SQLiteDatabase sQLiteDatabase) {
        // Existing rows get a null payload_encoding.
        sQLiteDatabase.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
    }
}
