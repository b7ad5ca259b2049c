package app.feed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders File objects for a listing.
 */
public final class FileListComparator implements Comparator<File> {
    // ".." always sorts first; directories sort after files, entries of one kind by name
    @Override
    public int compare(File file1, File file2) {
        int file1Rank = 0;
        int file2Rank = 0;
        if (file1.getPath().equals("..")) {
            file1Rank = -1;
        } else if (file2.getPath().equals("..")) {
            file2Rank = -1;
        } else {
            if (file1.isDirectory()) {
                file1Rank = 1;
            }
            if (file2.isDirectory()) {
                file2Rank = 1;
            }
        }
        if (file2Rank - file1Rank == 0) {
            // Names compare in case-sensitive String order, so "B" sorts before "a".
            return file1.getName().compareTo(file2.getName());
        } else {
            // A file against a directory gives 0 - 1 = -1, so the file comes first.
            return file1Rank - file2Rank;
        }
    }
}
