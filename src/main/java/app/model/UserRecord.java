/*
 * Mutable holder for one user; isVip is boxed and stays null unless set.
 */
package app.model;

    public final class UserRecord {
        public String id;
        public String name;
        public String avatar;
        public Boolean isVip;
    }
