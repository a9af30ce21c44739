/*
 * Maps Timelines objects to rows of TIMELINES for greenDAO. Column order is fixed by Properties,
 * and the same positions drive binding and cursor reads: bind indexes run 1 to 5, cursor offsets
 * run offset+0 to offset+4. Inserts leave a null id unbound so SQLite assigns the next row id,
 * which updateKeyAfterInsert writes back into the entity.
 */
package com.solmelin.f45powerandroid.model.f45powerdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TIMELINES".
 */
public class TimelinesDao extends AbstractDao<Timelines, Long> {

    public static final String TABLENAME = "TIMELINES";

    /**
     * Properties of entity Timelines.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property equals its column position, and thus its offset in
         * readEntity. Id maps to _id, the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public final static Property Weekday = new Property(3, String.class, "weekday", false, "WEEKDAY");
        public final static Property Timeline = new Property(4, String.class, "timeline", false, "TIMELINE");
    }

    public TimelinesDao(DaoConfig config) {
        super(config);
    }

    public TimelinesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint makes the CREATE fail if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINES\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"HASH\" TEXT," +
                "\"WEEKDAY\" TEXT," +
                "\"TIMELINE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Timelines entity) {
        // Statements are reused between entities. Clearing first lets a null field bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // An id, when present, is inserted as given. When it is null, _id is left NULL and
            // SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(3, hash);
        }
        String weekday = entity.getWeekday();
        if (weekday != null) {
            stmt.bindString(4, weekday);
        }
        String timeline = entity.getTimeline();
        if (timeline != null) {
            stmt.bindString(5, timeline);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Timelines entity) {
        // Wraps the platform statement, so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, so the same code works when
        // other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Timelines readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in Properties order. Only the timestamp is read
        // without a null check, since its column is NOT NULL.
        return new Timelines(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, Timelines entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructing
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setHash(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWeekday(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeline(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Timelines entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so it can be updated or deleted
        // by key later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Timelines entity) {
        // Null for a null entity or one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Timelines entity) {
        // Unlike getKey, this reads the id without a null check, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True, so greenDAO allows updating and refreshing Timelines rows by key.
        return true;
    }
}
