/*
 * Named on/off switch; enabled starts false but, being boxed, can still be set to null.
 */
package app.model;

    public final class FeatureFlag {
        public String key;
        public Boolean enabled = false;
    }
