/*
 * Gives one database session its own instance of each of the three DAOs, reachable through the
 * getters. Each config is cloned from the master's map before it gets an identity scope of the
 * requested type, so the master's configs stay untouched for later sessions. Each DAO is
 * registered under its entity class so the base session's generic entity methods can find it.
 */
package com.norlavik.skineditorforminecraftpe.model;

import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final modelSkins2Dao mModelSkins2Dao;
    private final PaletteDbDao mPaletteDbDao;
    private final PaletteColorsDao mPaletteColorsDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a class the master did not register, and clone would then throw.
        // DaoMaster registers exactly these three classes.
        DaoConfig skinsConfig = daoConfigMap.get(modelSkins2Dao.class).clone();
        skinsConfig.initIdentityScope(type);
        DaoConfig paletteConfig = daoConfigMap.get(PaletteDbDao.class).clone();
        paletteConfig.initIdentityScope(type);
        DaoConfig colorsConfig = daoConfigMap.get(PaletteColorsDao.class).clone();
        colorsConfig.initIdentityScope(type);

        mModelSkins2Dao = new modelSkins2Dao(skinsConfig, this);
        mPaletteDbDao = new PaletteDbDao(paletteConfig, this);
        mPaletteColorsDao = new PaletteColorsDao(colorsConfig, this);

        registerDao(modelSkins2.class, mModelSkins2Dao);
        registerDao(PaletteDb.class, mPaletteDbDao);
        registerDao(PaletteColors.class, mPaletteColorsDao);
    }

    public modelSkins2Dao getModelSkins2Dao() {
        return mModelSkins2Dao;
    }

    public PaletteDbDao getPaletteDbDao() {
        return mPaletteDbDao;
    }

    public PaletteColorsDao getPaletteColorsDao() {
        return mPaletteColorsDao;
    }
}
