/*
 * Dialog click handler that requests the held list of permissions for the index screen, whichever
 * button was pressed.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.IndexActivity;

import java.util.List;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final IndexActivity activity;
    public final List<String> permissions;

    public PermissionRequestListener(IndexActivity activity,List<String> permissions){
        this.activity=activity;
        this.permissions=permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requestPermissions takes an array, and 1024 is the request code returned to the result
        // callback.
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        activity.requestPermissions(permissionArray,1024);
    }
}
