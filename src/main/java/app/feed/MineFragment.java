/*
 * Builds a profile-style screen whose rows open other screens, show web pages, offer an app
 * update, or clear the wallpaper and close the host activity. onCreateView inflates the layout,
 * pads it below the status bar and wires every row's listener, and onViewCreated then fills the
 * version label, sets the update badge and may pop an update dialog. upGradeFunction and both
 * dialogs read the same "版本" preferences, and this class writes only its "忽略版本" key. The
 * login-gated rows read "token" from the "用户" preferences, and the exit row hands work to
 * WallpaperClearTask on a new thread.
 */
package app.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.ui.ToastUtil;

import com.mimetia.R;
import com.mimetia.activity.FollowListActivity;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.JSTestActivity;
import com.mimetia.activity.LoginOrSignActivity;
import com.mimetia.activity.SeeLogActivity;
import com.mimetia.activity.SetActivity;
import com.mimetia.activity.WebViewActivity;
import com.mimetia.myapp;
import com.gardelia.tools.installapk;

public class MineFragment extends Fragment {

    public RelativeLayout kbRy;
    public View view;
    /**
     * Holds the "用户" preferences loaded in onCreateView; the click handlers read the token from it
     * at click time, so a login made after the view was created is still seen.
     */
    public SharedPreferences yhsp;
    public LinearLayout yhLy, xxLy, helpLy, agreementLy, yszcLy, upLy, setLy, clearLy, exitLy;
    public AppCompatTextView txt;
    /**
     * Update badge, shown or hidden in onViewCreated from the result of upGradeFunction.
     */
    public View vip;

    /**
     * Returns true only when the installed versionCode is below the stored "最新版本". If the package
     * lookup fails, version1 stays 99999999, so a stored 120 gives false; a missing key reads as
     * 0, which also gives false for any versionCode of 0 or more.
     */
    public final boolean upGradeFunction() {
        PackageManager pm = getActivity().getPackageManager();
        int version1 = 99999999;
        try {
            version1 = pm.getPackageInfo("com.mimetia", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        SharedPreferences version = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
        int version2 = version.getInt("最新版本", 0);
        return version1 < version2;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.feed_nine_xiaoxibar, container, false);
        kbRy = view.findViewById(R.id.feed_5_kongbairy);

        yhLy = view.findViewById(R.id.feed_9_dengluly);

        xxLy = view.findViewById(R.id.feed_9_xiaoxily);

        helpLy = view.findViewById(R.id.feed_9_bangzhuly);

        agreementLy = view.findViewById(R.id.feed_9_xieyiy);

        yszcLy = view.findViewById(R.id.feed_9_yinsily);

        upLy = view.findViewById(R.id.feed_9_gengxinly);

        setLy = view.findViewById(R.id.feed_9_shezhily);

        clearLy = view.findViewById(R.id.feed_9_qingkongly);

        txt = view.findViewById(R.id.feed_9_banben_t);

        exitLy = view.findViewById(R.id.feed_9_tuichuly);

        vip = view.findViewById(R.id.feed_9_gengxin_tip);

        Context context = getActivity().getApplicationContext();
        // The status-bar height is looked up by resource name; when the system has no such dimen,
        // id is 0 and h stays 0.
        int h = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (id > 0)
            h = context.getResources().getDimensionPixelSize(id);

        // Pushes the content below the status bar, so a 72 px bar gives 72 px of top padding.
        kbRy.setPadding(0, h, 0, 0);

        yhsp = getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE);

        yhLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or absent token means not logged in, so the user is sent to login
                // instead of the follow list.
                if (yhsp.getString("token", "").equals("")) {
                    Intent ii = new Intent();
                    ii.setClass(getActivity(), LoginOrSignActivity.class);
                    getActivity().startActivity(ii);

                } else {
                    Intent ii = new Intent();
                    ii.setClass(getActivity(), FollowListActivity.class);
                    getActivity().startActivity(ii);
                }
            }
        });

        xxLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the row above, leading to SeeLogActivity once a token is
                // stored.
                if (yhsp.getString("token", "").equals("")) {
                    Intent ii = new Intent();
                    ii.setClass(getActivity(), LoginOrSignActivity.class);
                    getActivity().startActivity(ii);

                } else {
                    Intent ii = new Intent();
                    ii.setClass(getActivity(), SeeLogActivity.class);
                    getActivity().startActivity(ii);
                }
            }
        });

        helpLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity gets its title and address from these two extras; the help,
                // agreement and privacy rows differ only in those values.
                Intent ii = new Intent();
                ii.setClass(getActivity(), WebViewActivity.class);
                ii.putExtra("标题名称", "使用帮助");
                ii.putExtra("网页地址", "http://help.gardelia.example");
                startActivity(ii);
            }
        });

        agreementLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                ii.setClass(getActivity(), WebViewActivity.class);
                ii.putExtra("标题名称", "用户协议");
                ii.putExtra("网页地址", "http://help.gardelia.example/yhxy230816.html");
                startActivity(ii);
            }
        });

        yszcLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                ii.setClass(getActivity(), WebViewActivity.class);
                ii.putExtra("标题名称", "隐私政策");
                ii.putExtra("网页地址", "http://help.gardelia.example/yszc230816.html");
                startActivity(ii);
            }
        });

        upLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog appears only when a newer version is recorded, and its single button
                // downloads from the stored "安装包地址", passing an empty string when none is stored.
                if (upGradeFunction()) {
                    SharedPreferences sp = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(sp.getString("标题", "null"));
                    builder.setMessage(sp.getString("升级内容", "null"));
                    builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new installapk().downloadApk(getActivity(), sp.getString("安装包地址", ""));
                        }
                    });
                    builder.create().show();
                } else {
                    ToastUtil.showToast("已经是最新版本啦");
                }
            }
        });

        setLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                ii.setClass(getActivity(), SetActivity.class);
                getActivity().startActivity(ii);
            }
        });

        // Opens JSTestActivity only for a logged-in user whose stored type is above 0; returning
        // false otherwise leaves the long press unconsumed.
        setLy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the preferences afresh, shadowing the field of the same name.
                SharedPreferences yhsp = getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE);
                if (!yhsp.getString("token", "").equals("")) {
                    int type = yhsp.getInt("type", 0);
                    if (type > 0) {
                        Intent ii = new Intent();
                        ii.setClass(getActivity(), JSTestActivity.class);
                        startActivity(ii);
                        return true;
                    }
                }
                return false;
            }
        });

        // The clear row gets a listener that does nothing on click.
        clearLy.setOnClickListener(new NoOpClickListener());

        exitLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown only under IndexActivity, the same condition
                // WallpaperClearTask checks before dismissing it.
                if (getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).loadingDialog.setMessage("关闭中");
                    ((IndexActivity) getActivity()).loadingDialog.show();
                }
                // Clearing runs off the main thread, and the task finishes the activity when it is
                // done.
                new Thread(new WallpaperClearTask(MineFragment.this)).start();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt.setText(myapp.versionName);

        // Badge visibility follows the same check as the update row.
        if (upGradeFunction()) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }

        SharedPreferences sp = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
        PackageManager pm = getActivity().getPackageManager();
        // Same fallback as upGradeFunction: a failed lookup leaves 99999999, so version1 <=
        // version3 is false for any smaller stored value and no prompt appears.
        int version1 = 99999999;
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.mimetia", 0);
            version1 = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        int version2 = sp.getInt("最新版本", 0);
        int version3 = sp.getInt("旧版本", 0);
        int version4 = sp.getInt("忽略版本", 0);

        // 当前版本不高于旧版本且最新版本未被忽略时提示升级
        if (version1 <= version3 && version4 != version2) {
            // With an installed version of 100, 旧版本 110, 最新版本 120 and 忽略版本 0, both 100 <= 110 and
            // 0 != 120 hold, so the dialog shows; once the user ignores the version, 120 is stored
            // and the dialog stays hidden until 最新版本 changes.
            SharedPreferences version = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(version.getString("标题", "null"));
            builder.setMessage(version.getString("升级内容", "null"));
            builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new installapk().downloadApk(getActivity(), version.getString("安装包地址", ""));
                }
            });
            // Stores the current latest version, which is exactly the value the check above
            // compares against.
            builder.setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt("忽略版本", sp.getInt("最新版本", 0));
                    // apply queues the write in the background without blocking the click handler.
                    ed.apply();
                }
            });
            builder.create().show();
        }
    }
}
