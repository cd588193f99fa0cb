/*
 * Maps PaletteDb to the PALETTE_DB table, with columns "_id" and NAME in the same order in
 * Properties, CREATE TABLE, bind indices 1 and 2 and cursor offsets 0 and 1. Unlike the colour
 * DAO, it keeps the DaoSession it was built with. attachEntity hands that session to each palette
 * it attaches, which is what lets PaletteDb.getColors load the palette's colours later.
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

public class PaletteDbDao extends AbstractDao<PaletteDb, Long> {

    public static final String TABLENAME = "PALETTE_DB";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    /**
     * Kept so attachEntity can give it to every attached PaletteDb.
     */
    private DaoSession mDaoSession;

    public PaletteDbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        mDaoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table holds only id and name; the colours live in PALETTE_COLORS, linked by
        // PALETTE_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"PALETTE_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PALETTE_DB\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PaletteDb entity) {
        // Clearing first means a null name binds as NULL instead of a leftover value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PaletteDb entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void attachEntity(PaletteDb entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(mDaoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PaletteDb readEntity(Cursor cursor, int offset) {
        // NULL in either column becomes a Java null.
        return new PaletteDb(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, PaletteDb entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(PaletteDb entity, long rowId) {
        // Writes SQLite's new row id into the entity. Colours saved afterwards need this id as
        // their paletteId in order to be found.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PaletteDb entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PaletteDb entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
