/*
 * Asks before deleting one item listed by an ImageListAdapter. A click looks up the item at the
 * bound position and builds a fullscreen delete dialog on the Draw activity, which it reaches
 * through the adapter's listener and its task. It then wires the yes button to delete the item and
 * the no button to close the dialog. The adapter's listener must be a StoryObjectLoader, or the
 * cast throws on click.
 */
package app.gallery;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.FlatDialog;
import app.draw.listeners.DeleteObjectListener;
import app.draw.listeners.DismissClickListener;
import app.draw.listeners.StoryObjectLoader;

import common.util.AppUtils;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;

public class DrawDeleteListener implements View.OnClickListener {
    public final ImageListAdapter owner;
    public final int position;

    public DrawDeleteListener(ImageListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        ImageListAdapter.ItemActionListener listener = owner.listener;
        String item = owner.items.get(this.position);
        Draw draw = ((StoryObjectLoader) listener).task.draw;
        FlatDialog dialog = new FlatDialog(draw);
        AppUtils.setupDialog(dialog, WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN, R.layout.delete_dialog, true);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView message1 = (TextView) dialog.findViewById(R.id.message1);
        Button yes = (Button) dialog.findViewById(R.id.yes);
        Button no = (Button) dialog.findViewById(R.id.no);
        message.setTextColor(Color.BLACK);
        message1.setTextColor(Color.BLACK);
        // Only names ending in ".object" are cut, at the first dot, so "my_tree.object" becomes
        // "my_tree"; underscores then become spaces, giving "my tree?".
        String label = item.endsWith(".object") ? item.substring(0, item.indexOf(".")) : item;
        message.setText(draw.getString(R.string.delete_question) + " " + label.replace("_", " ") + "?");
        // The delete action gets the full item name, suffix included; only the shown text is
        // shortened.
        yes.setOnClickListener(new DeleteObjectListener(draw, item, dialog));
        no.setOnClickListener(new DismissClickListener(draw, dialog));
        dialog.show();
    }
}
