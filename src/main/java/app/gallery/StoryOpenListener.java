/*
 * Opens the story at the bound grid position in the Draw activity. The adapter's actions must be
 * the Title activity, which starts Draw with the story name and start options and then finishes
 * itself, so Back does not return to it.
 */
package app.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.activity.Draw;
import com.DorleVia.PixelStudio.activity.Title;

public class StoryOpenListener implements View.OnClickListener {
    public final StoryGridAdapter owner;
    public final int position;

    public StoryOpenListener(StoryGridAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        StoryGridAdapter.StoryActions actions = owner.actions;
        String item = owner.items.get(this.position);
        Title title = (Title) actions;
        Intent intent = new Intent(title, Draw.class);
        Bundle bundle = new Bundle();
        // The name is passed unchanged, and Draw is told to open an existing file at frame 1 with
        // black as the color.
        bundle.putString("storyName", item);
        bundle.putBoolean("newFile", false);
        bundle.putInt("frameNumber", 1);
        bundle.putInt("color", title.getResources().getColor(R.color.black));
        bundle.putBoolean("fromTitle", true);
        bundle.putBoolean("saveAll", true);
        bundle.putBoolean("loadTempStory", false);
        intent.putExtras(bundle);
        title.startActivity(intent);
        title.finish();
    }
}
