/*
 * Callbacks for a download service starting, stopping, and moving between downloading, paused and
 * complete states.
 */
package com.video.cap.download.service.state;

import com.video.cap.common.BaseService;

public interface ServiceStateListener {
    void start(BaseService service);

    void changeState(BaseService service, DownloadState state);

    void stop(BaseService service);

    enum DownloadState {
        DOWNLOADING, PAUSED, COMPLETE;
    }
}
