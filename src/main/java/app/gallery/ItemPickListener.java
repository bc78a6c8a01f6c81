/*
 * Passes the name at the bound position of an ImageListAdapter's items to loadObject on the
 * adapter's listener. If that listener is not a StoryObjectLoader, the click throws
 * ClassCastException.
 */
package app.gallery;

import android.view.View;

import app.draw.listeners.StoryObjectLoader;

public class ItemPickListener implements View.OnClickListener {
    public final ImageListAdapter owner;
    public final int position;

    public ItemPickListener(ImageListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        ImageListAdapter.ItemActionListener listener = owner.listener;
        String item = owner.items.get(this.position);
        ((StoryObjectLoader) listener).loadObject(item);
    }
}
