package com.video.cap.hunter.entity.keep;

import java.util.List;
import java.util.Map;

/**
 * A video the page's detector script found, as parsed from its JSON result; kept by name for Gson.
 */
public class Video {
    private String title;
    private String cover;
    private String pageUrl;
    private long duration;
    private Map<String, String> headers;
    private List<Version> versions;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    /**
     * One playable stream of the video, e.g. a quality.
     */
    public static class Version {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
