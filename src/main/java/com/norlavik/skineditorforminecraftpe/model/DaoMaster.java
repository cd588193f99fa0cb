/*
 * Sets up the greenDAO database for three entity types: skins and two palette tables.
 * createAllTables and dropAllTables run each DAO's own statement in the same fixed order. The
 * constructor registers those three DAO classes, so newSession can hand their configs to a
 * DaoSession. OpenHelper creates all tables when the database file is first made, and subclasses
 * must supply onUpgrade.
 */
package com.norlavik.skineditorforminecraftpe.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the open helper; a higher value makes the helper call onUpgrade on existing
     * databases.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        modelSkins2Dao.createTable(db, ifNotExists);
        PaletteDbDao.createTable(db, ifNotExists);
        PaletteColorsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        modelSkins2Dao.dropTable(db, ifExists);
        PaletteDbDao.dropTable(db, ifExists);
        PaletteColorsDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(modelSkins2Dao.class);
        registerDaoClass(PaletteDbDao.class);
        registerDaoClass(PaletteColorsDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
