// Replacement for the Logan fork's LoganConfig (Logan is not served): where the log files go.
package com.dianping.logan;

public class e_2 {
    final String cachePath;
    final String path;
    final byte[] key;

    e_2(String cachePath, String path, byte[] key) {
        this.cachePath = cachePath;
        this.path = path;
        this.key = key;
    }

    /** LoganConfig.Builder: b(cachePath), a(path), a(key), a() = build. */
    public static class b_2 {
        private String cachePath;
        private String path;
        private byte[] key;

        public b_2 b(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public b_2 a(String path) {
            this.path = path;
            return this;
        }

        public b_2 a(byte[] key) {
            this.key = key;
            return this;
        }

        public e_2 a() {
            return new e_2(cachePath, path, key);
        }
    }
}
