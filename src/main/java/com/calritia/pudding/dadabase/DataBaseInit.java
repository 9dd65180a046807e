package com.calritia.pudding.dadabase;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Opens the app's local database through xUtils. The constructor initialises xUtils with the
 * Application, which nothing else in the app does.
 */
public class DataBaseInit {
    private DbManager.DaoConfig daoConfig;

    public DataBaseInit(Application application) {
        // Only the first call sets the Application; later calls leave it as it is.
        x.Ext.init(application);
        daoConfig = new DbManager.DaoConfig()
                .setDbName("pudding.db")
                .setDbVersion(1);
    }

    /**
     * xUtils keeps one DbManager per database, so every DataBaseInit works on the same one.
     */
    public DbManager getDb() {
        return x.getDb(daoConfig);
    }
}
