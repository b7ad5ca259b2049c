/*
 * Mutable data holder with public id and name fields and no behaviour.
 */
package app.model;

    public final class CreatorItem {
        public String id;
        public String name;
    }
