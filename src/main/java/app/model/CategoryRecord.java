/*
 * Plain mutable data holder for one category with display attributes and a count.
 */
package app.model;

    public final class CategoryRecord {
        public String id;
        public String name;
        public String icon;
        public String color;
        public int count;
    }
