package app.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

    public RelativeLayout statusBarSpacer;
    public View rootView;
    public SharedPreferences userPrefs;
    public LinearLayout userLy, messageLy, helpLy, agreementLy, privacyLy, updateLy, setLy, clearLy, exitLy;
    public AppCompatTextView versionText;
    public View updateTip;

    public final boolean hasNewerVersion() {
        PackageManager pm = getActivity().getPackageManager();
        int installedVersion = 99999999;
        try {
            installedVersion = pm.getPackageInfo("com.mimetia", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        SharedPreferences versionPrefs = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
        int latestVersion = versionPrefs.getInt("最新版本", 0);
        return installedVersion < latestVersion;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feed_nine_xiaoxibar, container, false);
        statusBarSpacer = rootView.findViewById(R.id.feed_5_kongbairy);

        userLy = rootView.findViewById(R.id.feed_9_dengluly);

        messageLy = rootView.findViewById(R.id.feed_9_xiaoxily);

        helpLy = rootView.findViewById(R.id.feed_9_bangzhuly);

        agreementLy = rootView.findViewById(R.id.feed_9_xieyiy);

        privacyLy = rootView.findViewById(R.id.feed_9_yinsily);

        updateLy = rootView.findViewById(R.id.feed_9_gengxinly);

        setLy = rootView.findViewById(R.id.feed_9_shezhily);

        clearLy = rootView.findViewById(R.id.feed_9_qingkongly);

        versionText = rootView.findViewById(R.id.feed_9_banben_t);

        exitLy = rootView.findViewById(R.id.feed_9_tuichuly);

        updateTip = rootView.findViewById(R.id.feed_9_gengxin_tip);

        Context context = getActivity().getApplicationContext();
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

        statusBarSpacer.setPadding(0, statusBarHeight, 0, 0);

        userPrefs = getActivity().getSharedPreferences("用户", Context.MODE_PRIVATE);

        userLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPrefs.getString("token", "").equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginOrSignActivity.class);
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FollowListActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        messageLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPrefs.getString("token", "").equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginOrSignActivity.class);
                    getActivity().startActivity(intent);

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SeeLogActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        helpLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("标题名称", "使用帮助");
                intent.putExtra("网页地址", "http://help.gardelia.example");
                startActivity(intent);
            }
        });

        agreementLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("标题名称", "用户协议");
                intent.putExtra("网页地址", "http://help.gardelia.example/yhxy230816.html");
                startActivity(intent);
            }
        });

        privacyLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("标题名称", "隐私政策");
                intent.putExtra("网页地址", "http://help.gardelia.example/yszc230816.html");
                startActivity(intent);
            }
        });

        updateLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNewerVersion()) {
                    SharedPreferences versionPrefs = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(versionPrefs.getString("标题", "null"));
                    builder.setMessage(versionPrefs.getString("升级内容", "null"));
                    builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new installapk().downloadApk(getActivity(), versionPrefs.getString("安装包地址", ""));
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
                Intent intent = new Intent();
                intent.setClass(getActivity(), SetActivity.class);
                getActivity().startActivity(intent);
            }
        });

        setLy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!userPrefs.getString("token", "").equals("")) {
                    int type = userPrefs.getInt("type", 0);
                    if (type > 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), JSTestActivity.class);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });

        clearLy.setOnClickListener(new NoOpClickListener());

        exitLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).loadingDialog.setMessage("关闭中");
                    ((IndexActivity) getActivity()).loadingDialog.show();
                }
                new Thread(new WallpaperClearTask(MineFragment.this)).start();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        versionText.setText(myapp.versionName);

        if (hasNewerVersion()) {
            updateTip.setVisibility(View.VISIBLE);
        } else {
            updateTip.setVisibility(View.GONE);
        }

        SharedPreferences versionPrefs = getActivity().getSharedPreferences("版本", Context.MODE_PRIVATE);
        PackageManager pm = getActivity().getPackageManager();
        int installedVersion = 99999999;
        try {
            installedVersion = pm.getPackageInfo("com.mimetia", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        int latestVersion = versionPrefs.getInt("最新版本", 0);
        int oldVersion = versionPrefs.getInt("旧版本", 0);
        int ignoredVersion = versionPrefs.getInt("忽略版本", 0);

        // 当前版本不高于旧版本且最新版本未被忽略时提示升级
        if (installedVersion <= oldVersion && ignoredVersion != latestVersion) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(versionPrefs.getString("标题", "null"));
            builder.setMessage(versionPrefs.getString("升级内容", "null"));
            builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new installapk().downloadApk(getActivity(), versionPrefs.getString("安装包地址", ""));
                }
            });
            builder.setNeutralButton("忽略此版本", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = versionPrefs.edit();
                    editor.putInt("忽略版本", versionPrefs.getInt("最新版本", 0));
                    editor.apply();
                }
            });
            builder.create().show();
        }
    }
}
