/*
 * Process-wide entry point to the version link store. It is a lazily created singleton that
 * forwards each VersionLinkStore call to one VersionLinkRepository, so all callers share that
 * repository's in-memory list and its file.
 */
package com.talrobex.privacy.work.versionlink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

public class VersionLinkManager implements VersionLinkStore {

    public static final String logTag = "version_link";

    /**
     * The single repository owns the list, the lock and the file. A second repository would keep
     * its own separate in-memory list.
     */
    @NonNull
    private final VersionLinkRepository repository = new VersionLinkRepository();

    private static volatile VersionLinkManager instance;

    public static VersionLinkManager getInstance() {
        if (instance == null) {
            synchronized (VersionLinkManager.class) {
                if (instance == null) {
                    instance = new VersionLinkManager();
                }
            }
        }
        return instance;
    }

    @AnyThread
    @Override
    public void saveLink(@NonNull VersionLink link) {
        repository.saveLink(link);
    }

    @Override
    public VersionLink createLink(@LinkType @NonNull String type) {
        return repository.createLink(type);
    }

    @NonNull
    @WorkerThread
    @Override
    public String getLinkData() {
        // May read the file on the calling thread when nothing is loaded yet, which is why it is
        // marked for worker threads.
        return repository.getLinkData();
    }

    @AnyThread
    @Override
    public void fetchLinkText(@NonNull LinkCallback callback) {
        repository.fetchLinkText(callback);
    }

}
