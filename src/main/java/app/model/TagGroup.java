/*
 * Titled group whose tags list is a raw ArrayList, so elements are untyped Objects.
 */
package app.model;

import java.util.ArrayList;

    public final class TagGroup {
        public String title;
        public ArrayList tags;
    }
