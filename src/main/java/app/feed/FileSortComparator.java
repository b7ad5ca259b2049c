/*
 * Comparator for sorting File lists; name ties use case-sensitive String.compareTo.
 */
package app.feed;

import java.io.File;
import java.util.Comparator;

public final class FileSortComparator implements Comparator<File> {
    // ".." comes first, then files before directories, then by name
    @Override
    public int compare(File a, File b) {
        if (a.getPath().equals("..")) return -1;
        if (b.getPath().equals("..")) return 1;
        int dirA = a.isDirectory() ? 1 : 0;
        int dirB = b.isDirectory() ? 1 : 0;
        int cmp = dirB - dirA;
        // Example: a file and a directory give dirA 0 and dirB 1, so -1 puts the file first.
        if (cmp != 0) return dirA - dirB;
        return a.getName().compareTo(b.getName());
    }
}
