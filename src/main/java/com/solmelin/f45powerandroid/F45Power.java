/*
 * Application subclass that lazily opens the offline-timeline database and hands every caller the
 * same session.
 */
package com.solmelin.f45powerandroid;

import android.app.Application;

import com.solmelin.f45powerandroid.model.f45powerdao.DaoMaster;
import com.solmelin.f45powerandroid.model.f45powerdao.DaoSession;

/**
 * The application: holds the database session of the offline timelines.
 */
public class F45Power extends Application {
    private DaoSession daoSession;

    /**
     * Synchronized so that concurrent first calls cannot create two sessions; only the first call
     * opens the writable database.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "f45power-db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
