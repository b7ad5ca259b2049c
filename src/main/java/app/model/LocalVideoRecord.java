/*
 * Mutable holder for one local video's metadata; every numeric field stays zero until assigned.
 */
package app.model;

    public final class LocalVideoRecord {
        public String id;
        public String path;
        public String title;
        public String thumbnail;
        public long durationMs;
        public long sizeBytes;
        public long addedAt;
        public long modifiedAt;
        public int resolution;
    }
