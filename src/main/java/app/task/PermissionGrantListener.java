/*
 * Dialog click handler that asks the system for the permissions the image selection screen
 * collected.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImageSelectActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionGrantListener implements DialogInterface.OnClickListener {
    public final ImageSelectActivity activity;
    public final List list;

    public PermissionGrantListener(ImageSelectActivity activity, ArrayList permissions) {
        this.activity = activity;
        this.list = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // requestPermissions takes a String array, so the list is copied into one of matching
        // size; the answer reaches the activity's onRequestPermissionsResult with request code
        // 1024.
        String[] permissionArray = new String[this.list.size()];
        this.list.toArray(permissionArray);
        this.activity.requestPermissions(permissionArray, 1024);
    }
}
