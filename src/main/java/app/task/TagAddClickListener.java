package app.task;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.activity.ManageTagActivity;

/**
 * Starts TagAddTask on a new thread with the form values. If name, info or weight is empty, the
 * click does nothing and shows no message.
 */
public final class TagAddClickListener implements View.OnClickListener {
   public final ManageTagActivity activity;
   public final AppCompatEditText nameInput;
   public final AppCompatEditText infoInput;
   public final AppCompatEditText weightInput;
   public final AppCompatEditText describesInput;

   public TagAddClickListener(ManageTagActivity activity, AppCompatEditText nameInput, AppCompatEditText infoInput, AppCompatEditText weightInput, AppCompatEditText describesInput) {
      this.activity = activity;
      this.nameInput = nameInput;
      this.infoInput = infoInput;
      this.weightInput = weightInput;
      this.describesInput = describesInput;
   }

   @Override
   public final void onClick(View view) {
      // Name, info and weight must not be empty.
      if (this.nameInput.length() > 0) {
         if (this.infoInput.length() > 0) {
            if (this.weightInput.length() > 0) {
               String name = this.nameInput.getText().toString();
               String info = this.infoInput.getText().toString();
               // describesInput is not checked, so it may be sent empty.
               String describes = this.describesInput.getText().toString();
               // Parsed on the UI thread. A weight that is not a whole number in the int range is
               // refused like an empty field.
               int weight;
               try {
                  weight = Integer.parseInt(this.weightInput.getText().toString());
               } catch (NumberFormatException e) {
                  return;
               }
               (new Thread(new TagAddTask(this.activity, name, info, describes, weight))).start();
            }
         }
      }

   }
}
