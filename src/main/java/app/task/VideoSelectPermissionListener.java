/*
 * Dialog button handler that requests the permissions gathered in the given list from the video
 * selection activity. The list elements must be permission name strings.
 */
package app.task;

import android.content.DialogInterface;

import com.mimetia.activity.VideoSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限授权通知事件
 */
public final class VideoSelectPermissionListener implements DialogInterface.OnClickListener {

    public final VideoSelectActivity activity;

    public final List permissionList;

    public VideoSelectPermissionListener(VideoSelectActivity activity, ArrayList permissionList) {
        this.activity = activity;
        this.permissionList = permissionList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //创建权限请求列表
        String[] permissions = new String[permissionList.size()];
        // toArray fills the array sized to the list, so no extra array is made. A non-string
        // element throws ArrayStoreException here.
        permissionList.toArray(permissions);
        // The result arrives in the activity's onRequestPermissionsResult with request code 1024.
        // requestPermissions on Activity needs API level 23 or higher.
        activity.requestPermissions(permissions, 1024);
    }
}
