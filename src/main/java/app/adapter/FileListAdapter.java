/*
 * Shows a directory browser list for picking a video file, with an entry whose path is ".."
 * standing for the parent directory. onBindViewHolder draws each File with a folder or file icon.
 * Taps are handled in FileViewHolder, which reaches the fragment's fileList and rootDir through
 * the listener. Entering a directory refills that list in place, sorts it and notifies the
 * fragment's adapter. Picking a file returns its path to the calling activity and finishes that
 * activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FileListComparator;
import app.feed.LocalFilesFragment;
import app.ui.ToastUtil;

import com.mimetia.R;
import com.gardelia.tools.MediaUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends RecyclerView.Adapter {

    public final List<File> files;
    public final Activity activity;
    public final FileSelectListener listener;

    /**
     * Keeps the given list itself, so refills the fragment makes show up here after
     * notifyDataSetChanged.
     */
    public FileListAdapter(FragmentActivity activity, List files, LocalFilesFragment.FilePickerCallback listener) {
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_file_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        FileViewHolder h = (FileViewHolder) holder;
        // Refreshed on every bind because the click handler indexes the fragment's list with it.
        // That list must be the same one as files, or the tap acts on a different entry than the
        // one drawn.
        h.position = position;
        h.file = this.files.get(position);

        // The ".." sentinel is matched by its path string before any file test. It is always drawn
        // as a folder named "..", since it is not a real child of the shown directory.
        if (h.file.getPath().equals("..")) {
            h.iconView.setBackgroundResource(R.drawable.ic_folder);
            h.nameView.setText("..");
        } else {
            if (h.file.isDirectory()) {
                h.iconView.setBackgroundResource(R.drawable.ic_folder);
            } else {
                h.iconView.setBackgroundResource(R.drawable.ic_file);
            }
            h.nameView.setText(h.file.getName());
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Has no methods. The click handler casts the listener to
     * LocalFilesFragment.FilePickerCallback to reach its fragment, so another implementation would
     * throw ClassCastException on tap.
     */
    public interface FileSelectListener {
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView iconView;
        public final AppCompatTextView nameView;
        /**
         * Set in onBindViewHolder. The click reads it when it runs, so it follows rebinds of this
         * holder.
         */
        public int position;
        public File file;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.title);
            LinearLayout root = itemView.findViewById(R.id.root);

            //当点击条目的时候，如果是文件夹就进入文件夹，如果是视频文件，返回文件的路径
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileSelectListener listener2 = listener;
                    int i = position;
                    LocalFilesFragment fragment = ((LocalFilesFragment.FilePickerCallback) listener2).fragment;
                    File file = fragment.fileList.get(i);

                    if (file.getPath().equals("..")) {
                        // Replaces the sentinel with the parent of the current rootDir, so a tap
                        // on ".." climbs one level.
                        file = new File(fragment.rootDir.getParent());
                    }
                    if (file.isDirectory()) {
                        // listFiles returns null when the directory can't be read. In that case a
                        // toast shows and rootDir and the list stay unchanged.
                        File[] files = file.listFiles();
                        if (files == null) {
                            ToastUtil.showToast("无权访问此目录");
                            return;
                        } else {
                            // rootDir is updated first because the root check and the next ".."
                            // tap both work from it. The list is then cleared and refilled in
                            // place rather than replaced.
                            fragment.rootDir = file;
                            fragment.fileList.clear();
                            // Compared as strings, so only an exact path match counts as the
                            // storage root. There no ".." entry is added, so the user cannot climb
                            // above it.
                            if (!file.getPath().equals(Environment.getExternalStorageDirectory() + "")) {//不是根目录时才加入..目录
                                fragment.fileList.add(new File(".."));
                            }
                            for (int f = 0; f < files.length; f++) {
                                // Plain files pass only if MediaUtils.isVideoFile accepts them, so
                                // other file types never appear in the list.
                                if (files[f].isDirectory() || MediaUtils.isVideoFile(files[f])) {//如果是文件夹或者是视频文件才加入
                                    fragment.fileList.add(files[f]);
                                }
                            }
                            // The ".." entry is sorted along with the rest, so where it lands
                            // depends on FileListComparator.
                            Collections.sort(fragment.fileList, new FileListComparator());
                            fragment.fileAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getPath());
                        // Returns the chosen path under the "path" extra with result code 7616,
                        // which the caller must check for.
                        fragment.getActivity().setResult(7616, intent);
                        fragment.getActivity().finish();
                    }
                }
            });
        }
    }
}
