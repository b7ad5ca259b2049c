/*
 * Requests the stored permissions for ImportWallpaperActivity under request code 1024, whichever
 * button was pressed; the activity's permission callback receives that code.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.ImportWallpaperActivity;

import java.util.ArrayList;
import java.util.List;

public final class ImportPermissionClickListener implements DialogInterface.OnClickListener {
    public final ImportWallpaperActivity activity;
    public final List permissions;

    public ImportPermissionClickListener(ImportWallpaperActivity activity, ArrayList permissions){
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] permissionArray = new String[permissions.size()];
        // The array is sized to the list, so toArray fills it in place; every element must be a
        // String.
        permissions.toArray(permissionArray);
        activity.requestPermissions(permissionArray, 1024);
    }
}
