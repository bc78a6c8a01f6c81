package app.gallery;

import android.view.View;

/**
 * Edit handler. Its button is shown only in png mode and only when hideActions is false.
 */
public class StoryEditListener implements View.OnClickListener {
    public final StoryGridAdapter owner;
    public final int position;

    public StoryEditListener(StoryGridAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override public void onClick(View view) {
        // The item is looked up, but editing triggers no further action
        String item = owner.items.get(this.position);
    }
}
