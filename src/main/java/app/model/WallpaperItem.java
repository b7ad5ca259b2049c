package app.model;

    /**
     * One wallpaper card of a list: the "wallpaper fields" of the server's list replies.
     * rankingsData is filled only by the ranking detail list.
     */
    public final class WallpaperItem {
        public String id;
        public String name;
        public String cover;
        public int maxResLevel;
        public String creatorId;
        public String creatorName;
        public String creatorFace;
        public float aspectRatio;
        public int heat;
        public int rankingsData;
    }
