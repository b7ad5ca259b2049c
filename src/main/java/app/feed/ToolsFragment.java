/*
 * Shows a tools page: the search button opens SearchInputActivity, the drawer button opens the
 * host's main drawer, and six cards each open a ComponentInstallDialog filled with that card's
 * icon, title and description. All listeners are set in onCreateView, so they are attached before
 * the view is returned.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ui.ComponentInstallDialog;

import com.mimetia.R;
import com.mimetia.activity.IndexActivity;
import com.mimetia.activity.SearchInputActivity;

public class ToolsFragment extends Fragment {

    public AppCompatImageButton searchButton;
    public AppCompatImageButton drawerButton;

    /**
     * Six card views, each bound to an info dialog below; the two calendar cards share title and
     * description and differ only in icon.
     */
    public LinearLayout weatherCard,
            smallNoteCard,
            countdownCard,
            calendarSmallCard,
            bigNoteCard,
            calendarCard;

    public View rootView;

    /**
     * Builds a fresh dialog on each call and sets its public fields before show; the fragment must
     * be attached, since getActivity() supplies the fragment manager.
     */
    public void showInfoDialog(int iconResId, String title, String desc) {
        ComponentInstallDialog dialog = new ComponentInstallDialog();
        // The style has to be set before show to take effect.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);
        dialog.title = title;
        dialog.description = desc;
        dialog.imageResId = iconResId;
        // Shown through the activity's fragment manager with the tag ab; each tap adds another
        // dialog.
        dialog.show(getActivity().getSupportFragmentManager(), "ab");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);


        searchButton = rootView.findViewById(R.id.tls_search_btn);
        drawerButton = rootView.findViewById(R.id.tls_show_drawer_btn);
        weatherCard = rootView.findViewById(R.id.tls_weather_card);
        smallNoteCard = rootView.findViewById(R.id.tls_note_s_card);
        countdownCard = rootView.findViewById(R.id.tls_countdown_card);
        calendarSmallCard = rootView.findViewById(R.id.tls_calendar_card);
        bigNoteCard = rootView.findViewById(R.id.tls_note_b_card);
        calendarCard = rootView.findViewById(R.id.tls_calendar2_card);

        // The intent carries no extras.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Explicit intent naming SearchInputActivity, started on the host activity.
                intent.setClass(getActivity(), SearchInputActivity.class);
                ToolsFragment.this.getActivity().startActivity(intent);
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any host other than IndexActivity the drawer button does nothing.
                if (ToolsFragment.this.getActivity() instanceof IndexActivity) {
                    IndexActivity activity = (IndexActivity) ToolsFragment.this.getActivity();
                    activity.mainDrawerLayout.open();
                }
            }
        });

        weatherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card calls showInfoDialog with a fixed icon, title and description; this
                // fragment itself does nothing beyond showing the dialog.
                showInfoDialog(R.drawable.ic_market_home, "天气", "随时查看天气变化");
            }
        });

        smallNoteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The small and large note cards share this description and differ in title and
                // icon.
                showInfoDialog(R.drawable.ic_market_note, "小号便签", "桌面随时记录");
            }
        });

        countdownCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.drawable.ic_cloudtools_timer, "倒时日", "法定节假日倒时");
            }
        });

        calendarSmallCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.drawable.ic_market_calendar, "日历", "显示农历、时间");
            }
        });

        bigNoteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.drawable.ic_market_history, "大号便签", "桌面随时记录");
            }
        });

        calendarCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(R.drawable.ic_cloudtools_calendar, "日历", "显示农历、时间");
            }
        });



        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only calls super; all wiring already happened in onCreateView.
        super.onViewCreated(view, savedInstanceState);
    }
}
