/*
 * Span for a tag in text. A tap starts the tag page and passes tagId as a string extra.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mimetia.activity.TagInfoActivity;

/** A tag in a wallpaper's description: a tap opens that tag's page. */
public class TagClickableSpan extends ClickableSpan {
    public final Context context;
    public final String tagId;

    public TagClickableSpan(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    @Override
    public void onClick(View widget) {
        // Pass an activity context, because the intent sets no new-task flag and starting from a
        // non-activity context needs one.
        Intent intent = new Intent(context, TagInfoActivity.class);
        intent.putExtra("标签id", tagId);
        context.startActivity(intent);
    }
}
