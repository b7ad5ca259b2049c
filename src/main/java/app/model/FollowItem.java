package app.model;

    /**
     * One card of the followed feed. followType is "作者" or "标签"; the tag fields are set only for
     * "标签".
     */
    public final class FollowItem {
        public String id;
        public String name;
        public String cover;
        public int maxResLevel;
        public String creatorId;
        public String creatorName;
        public String creatorFace;
        public String followType;
        public String followTagId;
        public String followTagName;
    }
