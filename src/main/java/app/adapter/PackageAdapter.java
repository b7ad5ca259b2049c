/*
 * Lists package records, showing each one's title, url and path text and its creation time, and
 * gives each row a click listener. The holder stores the bound record, its list position and a
 * dialog reference. The menu, edit and delete steps that receive the holder use these to reach the
 * record, the adapter's list and the open dialog.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DownloadRecord;
import com.mimetia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class PackageAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final List<DownloadRecord> packages;

    public PackageAdapter(Activity activity, List<DownloadRecord> packages) {
        this.packages = packages;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
        PackageHolder packageHolder = (PackageHolder) holder;
        // The position is saved so a later edit can update fields of the matching list entry and
        // refresh the adapter.
        packageHolder.position = position;
        packageHolder.record = packages.get(position);
        packageHolder.titleView.setText(packageHolder.record.title);
        packageHolder.bodyView.setText(packageHolder.record.url);
        packageHolder.subtitleView.setText(packageHolder.record.path);
        long createdAt = packageHolder.record.createdAt;
        // createdAt is read as milliseconds since the epoch and formatted in the device's default
        // time zone; for example, 0 becomes 1970-01-01 00:00:00 on a UTC device.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        date.setTime(createdAt);
        String os_dateTime = formatter.format(date);
        packageHolder.timeView.setText(os_dateTime);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageHolder(LayoutInflater.from(activity).inflate(R.layout.download_record_layout, parent, false), activity);
    }

    public final class PackageHolder extends RecyclerView.ViewHolder {
        public final Activity activity;
        /**
         * Reference to the outer adapter, so code holding only the holder can reach the package
         * list and call notifyDataSetChanged.
         */
        public final PackageAdapter adapter = PackageAdapter.this;
        /**
         * Set when the edit dialog is opened and cancelled after a successful edit; it is null
         * until an edit dialog is opened.
         */
        public AlertDialog editDialog;
        public int position;
        public final AppCompatTextView titleView;
        public final AppCompatTextView bodyView;
        public final AppCompatTextView subtitleView;
        public final AppCompatTextView timeView;
        public DownloadRecord record;

        public PackageHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            titleView = itemView.findViewById(R.id.title);
            bodyView = itemView.findViewById(R.id.body);
            subtitleView = itemView.findViewById(R.id.subtitle);
            timeView = itemView.findViewById(R.id.time);
            RelativeLayout parent = itemView.findViewById(R.id.parent);
            parent.setOnClickListener(new PackageItemClickListener(PackageHolder.this));
        }
    }
}
