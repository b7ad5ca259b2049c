/*
 * Lets the user type a search keyword or pick a past one, then opens SearchActivity with it and
 * finishes itself. History lives as a JSON string array under "search_log" in the "search_log"
 * preferences. loadHistory reads it into the history list and rebuilds one clickable text view per
 * entry, and saveHistory writes a reordered copy back. loadHistory runs on each window focus
 * change, so saveHistory, which reads the history field, depends on it having run at least once.
 * Clearing writes the text "null", which loadHistory reads as empty.
 */
package com.mimetia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.mimetia.R;
import com.mimetia.ui.bqViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchInputActivity extends AppCompatActivity {

    public EditText searchInput;
    public AppCompatTextView clearButton;
    public AppCompatImageButton backButton;
    public bqViewGroup historyContainer;
    /**
     * Holds the entries from the last loadHistory; it is null until the first window focus change.
     */
    public ArrayList history;
    public AppCompatButton searchButton;
    public AppCompatTextView emptyHint;

    /**
     * A stored value that won't parse returns before the container is cleared, leaving history
     * empty and the old views and hint as they were.
     */
    public final void loadHistory() {
        this.history = new ArrayList();
        String log = getSharedPreferences("search_log", MODE_PRIVATE).getString("search_log", "null");
        JSONArray jsonArray;
        if (log.equals("null")) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(log);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                this.history.add(jsonArray.getString(i));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // Old views are removed first because this method runs again on every focus change and
        // after clearing.
        this.historyContainer.removeAllViews();
        if (this.history.size() == 0) {
            this.emptyHint.setVisibility(View.VISIBLE);
        } else {
            this.emptyHint.setVisibility(View.GONE);
        }
        Iterator it = this.history.iterator();
        while (it.hasNext()) {
            // The entry is captured as final so each view's click handler searches for its own
            // keyword.
            final String entry = (String) it.next();
            final TextView textView = new TextView(this);
            textView.setText(entry);
            textView.setTextColor(0xFF767676);
            // Padding is in raw pixels and the text size is in sp.
            textView.setPadding(54, 15, 54, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.selector_button_listview);
            textView.setTextSize(14.0F);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Same path as a typed search: record the keyword, open SearchActivity with no
                    // transition, and finish this screen.
                    SearchInputActivity.this.saveHistory(entry);
                    Intent intent = new Intent();
                    intent.setClass(SearchInputActivity.this, SearchActivity.class);
                    intent.putExtra("搜索内容", entry);
                    SearchInputActivity.this.startActivity(intent);
                    SearchInputActivity.this.overridePendingTransition(0, 0);
                    SearchInputActivity.this.finish();
                }
            });
            this.historyContainer.addView(textView);
        }
    }

    /**
     * Puts keyword first, then the other stored entries in order, skipping any copy of keyword;
     * history [x, y, z] with keyword y gives [y, x, z]. The count grows only for kept entries and
     * stops once it passes 10, so at most twelve entries are written. Only the stored preference
     * changes, not the history field or the views.
     */
    public final void saveHistory(String keyword) {
        ArrayList<String> result = new ArrayList<>();
        int count = 0;
        result.add(keyword);
        for (int i = 0; i < this.history.size(); i++) {
            if (!((String) this.history.get(i)).equals(keyword)) {
                count++;
                result.add((String) this.history.get(i));
            }
            if (count > 10) {
                break;
            }
        }
        JSONArray json = new JSONArray();
        for (String s : result) {
            json.put(s);
        }
        getSharedPreferences("search_log", MODE_PRIVATE).edit().putString("search_log", json.toString()).apply();
    }

    public static final class ClearHistoryClickListener implements View.OnClickListener {

        public final SearchInputActivity activity;

        public ClearHistoryClickListener(SearchInputActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // The confirm action sits on the negative button and the do-nothing
            // ClearCancelListener on the positive one; only ClearConfirmListener clears.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("确定要清空搜索记录吗?");
            builder.setPositiveButton("取消", new ClearCancelListener());
            builder.setNegativeButton("确定", new ClearConfirmListener(this));
            builder.setCancelable(true);
            builder.show();
        }

        public static final class ClearCancelListener implements DialogInterface.OnClickListener {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
            }
        }

        public static final class ClearConfirmListener implements DialogInterface.OnClickListener {
            public final ClearHistoryClickListener listener;

            public ClearConfirmListener(ClearHistoryClickListener listener) {
                this.listener = listener;
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Writing "null" rather than removing the key matches loadHistory's marker for no
                // history; the reload then empties the container and shows the empty hint.
                listener.activity.getSharedPreferences("search_log", MODE_PRIVATE).edit().putString("search_log", "null").apply();
                listener.activity.loadHistory();
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.layout_searchinput);
        this.searchInput = findViewById(R.id.layout_searchinput_searchInput);
        this.backButton = findViewById(R.id.layout_searchinput_back);
        // As in SearchActivity, keywords are cut at 10 characters.
        this.searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        this.searchButton = findViewById(R.id.layout_searchinput_searchButton);
        this.emptyHint = findViewById(R.id.layout_searchinput_EmptyHint);
        this.clearButton = findViewById(R.id.layout_searchinput_ClearHistory);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty input is ignored, but the search action is still consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (SearchInputActivity.this.searchInput.getText().toString().length() > 0) {
                        SearchInputActivity.this.saveHistory(SearchInputActivity.this.searchInput.getText().toString());
                        Intent intent = new Intent();
                        intent.setClass(SearchInputActivity.this, SearchActivity.class);
                        intent.putExtra("搜索内容", SearchInputActivity.this.searchInput.getText().toString());
                        SearchInputActivity.this.startActivity(intent);
                        SearchInputActivity.this.overridePendingTransition(0, 0);
                        SearchInputActivity.this.finish();
                    }
                    return true;
                }
                return false;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                SearchInputActivity.this.finish();
            }
        });
        this.clearButton.setOnClickListener(new ClearHistoryClickListener(this));
        this.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if (SearchInputActivity.this.searchInput.getText().toString().length() > 0) {
                    SearchInputActivity.this.saveHistory(SearchInputActivity.this.searchInput.getText().toString());
                    Intent intent = new Intent();
                    intent.setClass(SearchInputActivity.this, SearchActivity.class);
                    intent.putExtra("搜索内容", SearchInputActivity.this.searchInput.getText().toString());
                    SearchInputActivity.this.startActivity(intent);
                    SearchInputActivity.this.overridePendingTransition(0, 0);
                    SearchInputActivity.this.finish();
                }
            }
        });
        // The soft keyboard shows when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The container is looked up here, not in onCreate, and the list is rebuilt on every focus
        // change, whether focus is gained or lost.
        this.historyContainer = findViewById(R.id.layout_searchinput_SearchHistory);
        loadHistory();
    }
}
