/*
 * Turns a tap on a frame row into a frame choice. It writes the holder's current adapter position
 * plus one into the GotoFrameCallback's frameInput, so the adapter's listener must be that
 * callback.
 */
package app.gallery;

import android.view.View;

import com.DorleVia.PixelStudio.activity.Draw;

public class FrameClickListener implements View.OnClickListener {
    public final FrameAdapter adapter;
    public final FrameAdapter.FrameViewHolder holder;
    public FrameClickListener(FrameAdapter adapter, FrameAdapter.FrameViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override public void onClick(View view) {
        // Put the clicked frame's 1-based number into the callback's input field
        FrameAdapter.FrameListener listener = adapter.listener;
        int frameNumber = holder.getAdapterPosition() + 1;
        ((Draw.GotoFrameCallback) listener).frameInput.setText(String.valueOf(frameNumber));
    }
}
