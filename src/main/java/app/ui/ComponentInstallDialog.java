/*
 * Dialog fragment that fills a fixed layout with the icon resource, title and description held in
 * its public fields when the fragment builds its view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mimetia.R;

/** Shows one home-screen widget: its icon, title and description, set before show. */
public class ComponentInstallDialog extends DialogFragment {
    /**
     * Read only in onCreateView, so set these before the dialog is shown; changing them later does
     * not update a view that is already built.
     */
    public String title;
    public String description;
    public int imageResId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; DialogFragment attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.dialog_component_install, container, false);
        ((ImageView) view.findViewById(R.id.component_icon)).setImageResource(imageResId);
        ((TextView) view.findViewById(R.id.component_title)).setText(title);
        ((TextView) view.findViewById(R.id.component_description)).setText(description);
        return view;
    }
}
