package app.feed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders File objects for a listing; anything else fails the casts with ClassCastException.
 */
public final class FileSortComparator2 implements Comparator {
    // ".." always sorts first; directories sort after files, entries of one kind by name
    @Override
    public int compare(Object left, Object right) {
        File file1 = (File) left;
        File file2 = (File) right;
        int file1Int = 0;
        int file2Int = 0;
        if (file1.getPath().equals("..")) {
            file1Int = -1;
        } else if (file2.getPath().equals("..")) {
            file2Int = -1;
        } else {
            if (file1.isDirectory()) {
                file1Int = 1;
            }
            if (file2.isDirectory()) {
                file2Int = 1;
            }
        }
        if (file2Int - file1Int == 0) {
            // Names compare in case-sensitive String order, so "B" sorts before "a".
            return file1.getName().compareTo(file2.getName());
        } else {
            // A file against a directory gives 0 - 1 = -1, so the file comes first.
            return file1Int - file2Int;
        }
    }
}
