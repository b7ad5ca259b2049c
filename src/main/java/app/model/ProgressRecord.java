/*
 * Mutable pair of current and total counts for one id, both starting at zero.
 */
package app.model;

    public final class ProgressRecord {
        public String id;
        public int current;
        public int total;
    }
