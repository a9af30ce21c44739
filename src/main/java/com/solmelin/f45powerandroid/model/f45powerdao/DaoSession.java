/*
 * One database connection's DAOs for this schema. The constructor clones the registered Timelines
 * config, gives the clone its own identity scope and builds TimelinesDao on it.
 */
package com.solmelin.f45powerandroid.model.f45powerdao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database connection.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig timelinesDaoConfig;
    private final TimelinesDao timelinesDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps each session's entity cache apart from every other session's.
        timelinesDaoConfig = daoConfigMap.get(TimelinesDao.class).clone();
        timelinesDaoConfig.initIdentityScope(type);

        timelinesDao = new TimelinesDao(timelinesDaoConfig, this);

        registerDao(Timelines.class, timelinesDao);
    }

    public void clear() {
        // Empties this session's cache, so later loads read the rows again instead of returning
        // cached objects.
        timelinesDaoConfig.clearIdentityScope();
    }

    public TimelinesDao getTimelinesDao() {
        return timelinesDao;
    }
}
