/*
 * Mutable holder for one wallpaper entry; level defaults to zero until assigned.
 */
package app.model;

    public final class WallpaperRecord {
        public String id;
        public String name;
        public String url;
        public String thumb;
        public String source;
        public int level;
    }
