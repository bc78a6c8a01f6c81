package app.gallery;

import android.view.View;

import app.draw.listeners.StoryObjectLoader;

import com.DorleVia.PixelStudio.activity.Draw;

/**
 * Hands the item at the bound position and the task's dialog to loadItem. The adapter's
 * listener must be a StoryObjectLoader.
 */
public class LoadStoryListener implements View.OnClickListener {
    public final ImageListAdapter owner;
    public final int position;

    public LoadStoryListener(ImageListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        ImageListAdapter.ItemActionListener listener = owner.listener;
        String item = owner.items.get(this.position);
        Draw.ObjectLoadTask task = ((StoryObjectLoader) listener).task;
        task.draw.loadItem(item, task.dialog);
    }
}
