/*
 * Asks before deleting a story shown in a StoryGridAdapter. A click reads the item at the bound
 * position and builds a cancelable delete dialog on the Title activity, which the adapter's
 * actions must be. It then attaches handlers that either delete the story or close the dialog.
 */
package app.gallery;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.FlatDialog;
import app.draw.listeners.DeleteStoryClickListener;
import app.draw.listeners.DismissDialogClickListener;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Title;

public class StoryDeleteListener implements View.OnClickListener {
    public final StoryGridAdapter owner;
    public final int position;

    public StoryDeleteListener(StoryGridAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        StoryGridAdapter.StoryActions actions = owner.actions;
        String item = owner.items.get(this.position);
        Title title = (Title) actions;
        FlatDialog dialog = new FlatDialog(title);
        dialog.setContentView(R.layout.delete_dialog);
        dialog.setCancelable(true);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView message1 = (TextView) dialog.findViewById(R.id.message1);
        Button yes = (Button) dialog.findViewById(R.id.yes);
        Button no = (Button) dialog.findViewById(R.id.no);
        message.setTextColor(Color.BLACK);
        message1.setTextColor(Color.BLACK);
        yes.setTextColor(Color.WHITE);
        no.setTextColor(Color.WHITE);
        yes.setText(title.getString(R.string.yes));
        no.setText(title.getString(R.string.no));
        // The second message line uses the activity's light typeface, which sets it apart from the
        // question above it.
        message1.setTypeface(title.lightTypeface);
        // Only underscores are replaced, so "my_story" reads "my story?"; unlike the draw list, no
        // suffix is cut from the name.
        message.setText(title.getString(R.string.delete_question) + " " + item.replace("_", " ") + "?");
        message1.setText(title.getString(R.string.saved_content_will_not_be_deleted));
        // The delete handler gets the unmodified item name, not the shown label.
        yes.setOnClickListener(new DeleteStoryClickListener(title, item, dialog));
        no.setOnClickListener(new DismissDialogClickListener(title, dialog));
        dialog.show();
    }
}
