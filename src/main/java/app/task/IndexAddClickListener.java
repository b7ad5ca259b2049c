package app.task;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mimetia.activity.ManageFindIndexActivity;

// “添加”按钮接管：点击时抓取四个输入框的值，启动 IndexAddTask
public final class IndexAddClickListener implements View.OnClickListener {

    public final ManageFindIndexActivity activity;
    public final AppCompatEditText nameInput, typeInput, tagIdInput, weightInput;

    /**
     * The parameter order puts weightInput before tagIdInput, unlike the field order. Callers must
     * pass the inputs in this order.
     */
    public IndexAddClickListener(ManageFindIndexActivity activity,
                                 AppCompatEditText nameInput,
                                 AppCompatEditText typeInput,
                                 AppCompatEditText weightInput,
                                 AppCompatEditText tagIdInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.typeInput = typeInput;
        this.tagIdInput = tagIdInput;
        this.weightInput = weightInput;
    }

    @Override
    public void onClick(View v) {
        // Name, type and weight are required, while tag id may be empty. A weight that is not a
        // whole number in the int range, such as "12a" or one above 2147483647, is refused alike.
        if (nameInput.length() > 0
                && typeInput.length() > 0
                && weightInput.length() > 0) {
            String name = nameInput.getText().toString();
            String type = typeInput.getText().toString();
            String tagId = tagIdInput.getText().toString();
            int weight;
            try {
                weight = Integer.parseInt(weightInput.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            new Thread(new IndexAddTask(activity, name, type, tagId, weight)).start();
        }
    }
}
