/*
 * Mutable holder for one saved link; starred is a boxed Boolean and stays null unless set.
 */
package app.model;

    public final class FavoriteRecord {
        public String id;
        public String url;
        public String name;
        public String note;
        public Boolean starred;
    }
