/*
 * A named palette entity whose colours load on demand. On the first call, getColors asks the
 * attached DaoSession's PaletteColorsDao for all colours carrying this palette's id, then caches
 * the list. resetColors drops the cache so the next call queries again. __setDaoSession must have
 * run before getColors loads anything; PaletteDbDao calls it when it attaches the entity. Without
 * a session, getColors throws DaoException.
 */
package com.norlavik.skineditorforminecraftpe.palette.db;

import com.norlavik.skineditorforminecraftpe.model.DaoSession;

import org.greenrobot.greendao.DaoException;

import java.util.List;

public class PaletteDb {

    private Long id;
    private String name;
    private List<PaletteColors> colors;
    /**
     * Transient, so the session is not part of any Java serialization of the entity.
     */
    private transient DaoSession daoSession;

    public PaletteDb() {
    }

    public PaletteDb(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PaletteColors> getColors() {
        // The query runs outside the lock, so two threads can both load the list. The re-check
        // below then keeps whichever list was stored first.
        if (colors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<PaletteColors> colorsNew = daoSession.getPaletteColorsDao()._queryPaletteDb_Colors(id);
            synchronized (this) {
                // If another thread stored a list in the meantime, that list stays and this result
                // is discarded.
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    public synchronized void resetColors() {
        colors = null;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
