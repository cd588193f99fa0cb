/*
 * Maps PaletteColors to the PALETTE_COLORS table. Its three columns appear in the same order in
 * Properties, in CREATE TABLE, as bind indices 1 to 3 and as cursor offsets 0 to 2. It also backs
 * PaletteDb.getColors through _queryPaletteDb_Colors. That method builds one query filtered on
 * PALETTE_ID the first time it runs, caches it, and on each call binds the wanted palette id into
 * a copy for the current thread.
 */
package com.norlavik.skineditorforminecraftpe.palette.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.norlavik.skineditorforminecraftpe.model.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class PaletteColorsDao extends AbstractDao<PaletteColors, Long> {

    public static final String TABLENAME = "PALETTE_COLORS";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PaletteId = new Property(1, Long.class, "paletteId", false, "PALETTE_ID");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
    }

    /**
     * Built on the first relation lookup and reused afterwards. It is created and stored only
     * inside the synchronized block of _queryPaletteDb_Colors.
     */
    private Query<PaletteColors> mPaletteDbColorsQuery;

    public PaletteColorsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PALETTE_ID is a plain nullable INTEGER with no foreign-key constraint, so nothing in the
        // schema ties it to PALETTE_DB.
        db.execSQL("CREATE TABLE " + constraint + "\"PALETTE_COLORS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"PALETTE_ID\" INTEGER," +
                "\"COLOR\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PALETTE_COLORS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaletteColors entity) {
        // The bindings are cleared so that a null field binds as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long paletteId = entity.getPaletteId();
        // A null paletteId is stored as NULL. Such a row never matches the equality query in
        // _queryPaletteDb_Colors, because SQL "=" never matches NULL.
        if (paletteId != null) {
            stmt.bindLong(2, paletteId);
        }
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaletteColors entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long paletteId = entity.getPaletteId();
        if (paletteId != null) {
            stmt.bindLong(2, paletteId);
        }
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PaletteColors readEntity(Cursor cursor, int offset) {
        // NULL columns become Java nulls through the isNull checks; the offsets follow the
        // Properties ordinals.
        return new PaletteColors(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, PaletteColors entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPaletteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PaletteColors entity, long rowId) {
        // Copies the new SQLite row id into the entity so it can be found by key later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PaletteColors entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PaletteColors entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "colors" to-many relationship of PaletteDb. */
    public List<PaletteColors> _queryPaletteDb_Colors(Long paletteId) {
        // The lock ensures that only one thread builds and stores the shared query, even when two
        // threads look up colours at the same time.
        synchronized (this) {
            if (mPaletteDbColorsQuery == null) {
                QueryBuilder<PaletteColors> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder parameter 0. The real palette id is set on
                // each call below.
                queryBuilder.where(Properties.PaletteId.eq(null));
                mPaletteDbColorsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setParameter here
        // does not change the parameter another thread is using.
        Query<PaletteColors> query = mPaletteDbColorsQuery.forCurrentThread();
        query.setParameter(0, paletteId);
        // Runs the query now and returns every colour whose PALETTE_ID equals paletteId. The list
        // is empty when there are none.
        return query.list();
    }
}
