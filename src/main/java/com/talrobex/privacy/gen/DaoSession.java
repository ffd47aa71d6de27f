package com.talrobex.privacy.gen;

import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.hidefile.FileHideInfo;
import com.talrobex.privacy.hidefile.PrivacyItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fileHideInfoDaoConfig;
    private final DaoConfig bookMarksInfoDaoConfig;
    private final DaoConfig cloudSyncFileInfoDaoConfig;

    private final FileHideInfoDao fileHideInfoDao;
    private final BookMarksInfoDao bookMarksInfoDao;
    private final CloudSyncFileInfoDao cloudSyncFileInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        fileHideInfoDaoConfig = daoConfigMap.get(FileHideInfoDao.class).clone();
        fileHideInfoDaoConfig.initIdentityScope(type);

        bookMarksInfoDaoConfig = daoConfigMap.get(BookMarksInfoDao.class).clone();
        bookMarksInfoDaoConfig.initIdentityScope(type);

        cloudSyncFileInfoDaoConfig = daoConfigMap.get(CloudSyncFileInfoDao.class).clone();
        cloudSyncFileInfoDaoConfig.initIdentityScope(type);

        fileHideInfoDao = new FileHideInfoDao(fileHideInfoDaoConfig, this);
        bookMarksInfoDao = new BookMarksInfoDao(bookMarksInfoDaoConfig, this);
        cloudSyncFileInfoDao = new CloudSyncFileInfoDao(cloudSyncFileInfoDaoConfig, this);

        registerDao(FileHideInfo.class, fileHideInfoDao);
        registerDao(BookMarkInfo.class, bookMarksInfoDao);
        registerDao(PrivacyItem.class, cloudSyncFileInfoDao);
    }

    public FileHideInfoDao getFileHideInfoDao() {
        return fileHideInfoDao;
    }

    public BookMarksInfoDao getBookMarksInfoDao() {
        return bookMarksInfoDao;
    }

    public CloudSyncFileInfoDao getCloudSyncFileInfoDao() {
        return cloudSyncFileInfoDao;
    }
}
