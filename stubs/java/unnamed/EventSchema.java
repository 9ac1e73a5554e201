package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for transport-runtime's package-private SchemaManager: only its Migration step type,
 * which PayloadEncodingMigration implements.
 */
public final class EventSchema {

    public interface Migration {
        void upgrade(SQLiteDatabase db);
    }
}
