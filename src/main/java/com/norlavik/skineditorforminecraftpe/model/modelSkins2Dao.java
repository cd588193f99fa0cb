/*
 * Maps modelSkins2 entities to the MODEL_SKINS2 SQLite table for greenDAO. createTable and
 * dropTable manage the schema, and bindValues writes an entity's fields into a prepared
 * statement's six positional parameters. readKey and the two readEntity methods rebuild values
 * from a cursor row, starting at a column offset. The column order in Properties, the CREATE TABLE
 * text, the bind indices 1 to 6 and the cursor offsets 0 to 5 must change together, or values land
 * in the wrong columns. After an insert, updateKeyAfterInsert writes the database row id back into
 * the entity as its key.
 */
package com.norlavik.skineditorforminecraftpe.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class modelSkins2Dao extends AbstractDao<modelSkins2, Long> {

    public static final String TABLENAME = "MODEL_SKINS2";

    /**
     * Each Property ordinal equals the cursor offset of its column, and ordinal plus one is its
     * bind index: ordinal 3 (TYPE) is read at offset + 3 and bound at index 4. Only Id is marked
     * as the primary key, mapped to the "_id" column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property B64 = new Property(2, String.class, "b64", false, "B64");
        public final static Property Type = new Property(3, boolean.class, "type", false, "TYPE");
        public final static Property HashIcon = new Property(4, String.class, "hashIcon", false, "HASH_ICON");
        public final static Property LastUpdate = new Property(5, String.class, "lastUpdate", false, "LAST_UPDATE");
    }

    public modelSkins2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is INTEGER PRIMARY KEY, so SQLite assigns a row id when it is left NULL. TYPE is
        // the only NOT NULL column because it holds a primitive boolean.
        db.execSQL("CREATE TABLE " + constraint + "\"MODEL_SKINS2\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"NAME\" TEXT," +
                "\"B64\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"HASH_ICON\" TEXT," +
                "\"LAST_UPDATE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODEL_SKINS2\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, modelSkins2 entity) {
        // The bindings are cleared first so that a reused statement keeps nothing from the
        // previous entity. A null field then stays unbound, which is SQL NULL, instead of
        // repeating the last entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so on insert SQLite chooses a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String b64 = entity.getB64();
        if (b64 != null) {
            stmt.bindString(3, b64);
        }
        // The boolean is stored as 1 or 0 in the INTEGER column.
        stmt.bindLong(4, entity.getType() ? 1L : 0L);
        String hashIcon = entity.getHashIcon();
        if (hashIcon != null) {
            stmt.bindString(5, hashIcon);
        }
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(6, lastUpdate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, modelSkins2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String b64 = entity.getB64();
        if (b64 != null) {
            stmt.bindString(3, b64);
        }
        stmt.bindLong(4, entity.getType() ? 1L : 0L);
        String hashIcon = entity.getHashIcon();
        if (hashIcon != null) {
            stmt.bindString(5, hashIcon);
        }
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(6, lastUpdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column that holds "_id". A NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public modelSkins2 readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before it is read, so a NULL becomes a Java
        // null. TYPE is read with getShort and any nonzero value counts as true.
        return new modelSkins2(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, modelSkins2 entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setB64(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getShort(offset + 3) != 0);
        entity.setHashIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastUpdate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(modelSkins2 entity, long rowId) {
        // rowId is the id SQLite returned for the insert. It becomes the entity's id, so the
        // entity can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(modelSkins2 entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(modelSkins2 entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
