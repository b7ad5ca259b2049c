/*
 * Mutable holder for one past query, its label and a float score.
 */
package app.model;

    public final class SearchHistoryItem {
        public String query;
        public String label;
        public float score;
    }
