package app.task;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.activity.ManageTagActivity;

/**
 * Starts TagAddTask on a new thread with the form values. If title, description or level is empty,
 * the click does nothing and shows no message.
 */
public final class TagAddClickListener implements View.OnClickListener {
   public final ManageTagActivity activity;
   public final AppCompatEditText title;
   public final AppCompatEditText description;
   public final AppCompatEditText level;
   public final AppCompatEditText creatorId;

   public TagAddClickListener(ManageTagActivity activity, AppCompatEditText title, AppCompatEditText description, AppCompatEditText level, AppCompatEditText creatorId) {
      this.activity = activity;
      this.title = title;
      this.description = description;
      this.level = level;
      this.creatorId = creatorId;
   }

   @Override
   public final void onClick(View view) {
      // Title, description and level must not be empty.
      if (this.title.length() > 0) {
         if (this.description.length() > 0) {
            if (this.level.length() > 0) {
               String titleText = this.title.getText().toString();
               String descriptionText = this.description.getText().toString();
               // creatorId is not checked, so it may be sent empty.
               String creatorIdText = this.creatorId.getText().toString();
               // Parsed on the UI thread. A level that is not a whole number in the int range is
               // refused like an empty field.
               int levelValue;
               try {
                  levelValue = Integer.parseInt(this.level.getText().toString());
               } catch (NumberFormatException e) {
                  return;
               }
               ManageTagActivity activity = this.activity;
               (new Thread(new TagAddTask(activity, titleText, descriptionText, creatorIdText, levelValue))).start();
            }
         }
      }

   }
}
