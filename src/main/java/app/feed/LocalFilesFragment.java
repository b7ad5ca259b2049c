/*
 * Lists the top level of external storage as subfolders and video files, sorted so that ".." comes
 * first, plain files come before folders, and names are ordered within each group. All work
 * happens in onViewCreated. The folder is read once, filtered and sorted, then handed to a
 * FileListAdapter together with a FilePickerCallback that holds this fragment.
 */
package app.feed;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FileListAdapter;
import com.mimetia.R;
import com.gardelia.tools.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalFilesFragment extends Fragment {

    /**
     * Folder whose entries are shown, set from the external storage path.
     */
    public File rootDir;
    public ArrayList<File> fileList;
    public FileListAdapter fileAdapter;

    public RecyclerView recyclerView;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_file, container, false);
        recyclerView = rootView.findViewById(R.id.file_list);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fileList = new ArrayList();

        fileAdapter = new FileListAdapter(getActivity(), fileList, new FilePickerCallback(this));

        // listFiles returns null when the path is not a readable folder; the list then stays empty
        // but is still attached to the adapter.
        rootDir = new File(""+Environment.getExternalStorageDirectory());
        File[] list = rootDir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // Every folder is kept; plain files are kept only when MediaUtils reports them as
                // video.
                if (list[i].isDirectory() || MediaUtils.isVideoFile(list[i])) {
                    fileList.add(list[i]);
                }
            }
        }
        Collections.sort(fileList, new FileOrderComparator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fileAdapter);
    }

    /** The file list's listener: it hands the adapter this fragment, whose list and folder a tap changes. */
    public static final class FilePickerCallback implements FileListAdapter.FileSelectListener {
        public final LocalFilesFragment fragment;

        public FilePickerCallback(LocalFilesFragment fragment) {
            this.fragment = fragment;
        }
    }

    private static final class FileOrderComparator implements Comparator<File> {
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
            // Equal ranks fall back to String.compareTo on the names, which is case-sensitive, so
            // "Zoo" sorts before "apple". Otherwise the rank decides, for example a file ranked 0
            // before a folder ranked 1.
            if (file2Rank - file1Rank == 0) {
                return file1.getName().compareTo(file2.getName());
            } else {
                return file1Rank - file2Rank;
            }
        }
    }
}
