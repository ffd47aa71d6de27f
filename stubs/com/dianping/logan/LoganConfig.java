// Replacement for the Logan fork's LoganConfig (Logan is not served): where the log files go.
package com.dianping.logan;

public class LoganConfig {
    final String cachePath;
    final String path;
    final byte[] key;

    LoganConfig(String cachePath, String path, byte[] key) {
        this.cachePath = cachePath;
        this.path = path;
        this.key = key;
    }

    public static class Builder {
        private String cachePath;
        private String path;
        private byte[] key;

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            this.key = key;
            return this;
        }

        public LoganConfig build() {
            return new LoganConfig(cachePath, path, key);
        }
    }
}
