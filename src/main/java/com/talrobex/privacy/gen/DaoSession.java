package com.talrobex.privacy.gen;

import com.talrobex.privacy.hidefile.BookMarkInfo;
import com.talrobex.privacy.hidefile.FileHideInfo;
import com.talrobex.privacy.hidefile.MediaSelectInfo;
import com.talrobex.privacy.hidefile.NameRecord;
import com.talrobex.privacy.hidefile.PrivacyItem;
import com.talrobex.privacy.hidefile.SearchWebKeys;
import com.talrobex.privacy.hidefile.TimeStampRecord;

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
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig searchWebKeysDaoConfig;
    private final DaoConfig searchWebSitesDaoConfig;
    private final DaoConfig videoHunterScriptInfoDaoConfig;

    private final FileHideInfoDao fileHideInfoDao;
    private final BookMarksInfoDao bookMarksInfoDao;
    private final CloudSyncFileInfoDao cloudSyncFileInfoDao;
    private final SearchHistoryDao searchHistoryDao;
    private final SearchWebKeysDao searchWebKeysDao;
    private final SearchWebSitesDao searchWebSitesDao;
    private final VideoHunterScriptInfoDao videoHunterScriptInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        fileHideInfoDaoConfig = daoConfigMap.get(FileHideInfoDao.class).clone();
        fileHideInfoDaoConfig.initIdentityScope(type);

        bookMarksInfoDaoConfig = daoConfigMap.get(BookMarksInfoDao.class).clone();
        bookMarksInfoDaoConfig.initIdentityScope(type);

        cloudSyncFileInfoDaoConfig = daoConfigMap.get(CloudSyncFileInfoDao.class).clone();
        cloudSyncFileInfoDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        searchWebKeysDaoConfig = daoConfigMap.get(SearchWebKeysDao.class).clone();
        searchWebKeysDaoConfig.initIdentityScope(type);

        searchWebSitesDaoConfig = daoConfigMap.get(SearchWebSitesDao.class).clone();
        searchWebSitesDaoConfig.initIdentityScope(type);

        videoHunterScriptInfoDaoConfig = daoConfigMap.get(VideoHunterScriptInfoDao.class).clone();
        videoHunterScriptInfoDaoConfig.initIdentityScope(type);

        fileHideInfoDao = new FileHideInfoDao(fileHideInfoDaoConfig, this);
        bookMarksInfoDao = new BookMarksInfoDao(bookMarksInfoDaoConfig, this);
        cloudSyncFileInfoDao = new CloudSyncFileInfoDao(cloudSyncFileInfoDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        searchWebKeysDao = new SearchWebKeysDao(searchWebKeysDaoConfig, this);
        searchWebSitesDao = new SearchWebSitesDao(searchWebSitesDaoConfig, this);
        videoHunterScriptInfoDao = new VideoHunterScriptInfoDao(videoHunterScriptInfoDaoConfig, this);

        registerDao(FileHideInfo.class, fileHideInfoDao);
        registerDao(BookMarkInfo.class, bookMarksInfoDao);
        registerDao(PrivacyItem.class, cloudSyncFileInfoDao);
        registerDao(TimeStampRecord.class, searchHistoryDao);
        registerDao(SearchWebKeys.class, searchWebKeysDao);
        registerDao(NameRecord.class, searchWebSitesDao);
        registerDao(MediaSelectInfo.class, videoHunterScriptInfoDao);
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

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public SearchWebKeysDao getSearchWebKeysDao() {
        return searchWebKeysDao;
    }

    public SearchWebSitesDao getSearchWebSitesDao() {
        return searchWebSitesDao;
    }

    public VideoHunterScriptInfoDao getVideoHunterScriptInfoDao() {
        return videoHunterScriptInfoDao;
    }
}
