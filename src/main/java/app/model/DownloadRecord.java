/*
 * Mutable holder for one download; createdAt is boxed, so it stays null until assigned.
 */
package app.model;

    public final class DownloadRecord {
        public String id;
        public String url;
        public String title;
        public String path;
        public Long createdAt;
    }
