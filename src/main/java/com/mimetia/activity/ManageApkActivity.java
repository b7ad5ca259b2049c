/*
 * Lists installation packages in a pull-to-refresh RecyclerView and opens an add dialog from the
 * toolbar. loadApks starts ApkListLoader on a worker thread. ApkListResultTask then refills
 * apkList and notifies the adapter, and ApkRefreshStopTask clears loading. The adapter and apkList
 * share one list object, so the result task's edits appear once it notifies.
 */
package com.mimetia.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimetia.R;

import app.task.ManageApkAddClickListener;

import app.adapter.PackageAdapter;

import app.model.DownloadRecord;

import java.util.ArrayList;

public class ManageApkActivity extends AppCompatActivity {
    public PackageAdapter adapter;
    public ArrayList<DownloadRecord> apkList;
    public RecyclerView recyclerView;
    public AlertDialog addDialog;
    /**
     * Guards loadApks: it is true from the start of a load until ApkRefreshStopTask runs, so
     * swipes in between start no second thread.
     */
    public boolean loading = false;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Called on the UI thread from onCreate and the refresh listener; ApkRefreshStopTask also runs
     * there, so the flag's check-and-set is not interleaved with its reset.
     */
    public final void loadApks() {
        if (!loading) {
            loading = true;
            // Shown by hand for the first load; a swipe already shows the spinner itself.
            refreshLayout.setRefreshing(true);
            new Thread(new ApkListLoader(this)).start();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        loading = false;
        super.onCreate(savedInstanceState);
        // 浅色状态栏（深色图标）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_manage_apk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("安装包管理");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ManageApkActivity.this.loadApks();
            }
        });
        // The list must exist before the adapter is built and before loadApks, whose result task
        // clears and fills it.
        apkList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PackageAdapter(this, apkList);
        recyclerView.setAdapter(adapter);
        loadApks();
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches for the add action.
        MenuItem item = menu.add(0, 1, 1, "添加");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(R.layout.apk_add_dialog);
                addDialog = builder.create();
                // The dialog's views exist only after show, so the lookups come after it.
                addDialog.show();
                AppCompatEditText nameInput = addDialog.findViewById(R.id.name_edit);
                AppCompatEditText md5Input = addDialog.findViewById(R.id.md5_edit);
                AppCompatEditText sizeInput = addDialog.findViewById(R.id.size_edit);
                AppCompatButton okButton = addDialog.findViewById(R.id.add_ok);
                // Each open builds a new dialog and listener, and addDialog keeps only the latest.
                okButton.setOnClickListener(new ManageApkAddClickListener(this, nameInput, md5Input, sizeInput));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
