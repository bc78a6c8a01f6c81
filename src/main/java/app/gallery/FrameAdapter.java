/*
 * Feeds a RecyclerView of frame thumbnails for choosing a frame to go to. Each position i shows
 * the cached frame for ProjectState.frameKeys at i, labelled i+1 and optionally drawn at double
 * size. Each row gets a FrameClickListener that reports the pick through the adapter's listener.
 * The row count comes from the constructor, not from frameKeys, so count must not exceed the
 * number of keys.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.FrameCache;
import app.ProjectState;
import app.bitmap.BitmapSnapshot;

import com.DorleVia.PixelStudio.R;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    public int count = 0;
    public boolean scaled = false;
    public FrameListener listener = null;

    public FrameAdapter(int count, boolean scaled, FrameListener listener) {
        this.count = count;
        this.scaled = scaled;
        this.listener = listener;
    }

    @NonNull @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goto_item_layout, parent, false);
        return new FrameViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull FrameViewHolder holder, int i) {
        if(scaled) {
            BitmapSnapshot bm = FrameCache.getFrame(ProjectState.frameKeys.get(i));
            // Scale the frame up without filtering
            Matrix matrix = new Matrix();
            // With scale 2, a 32x32 frame is drawn into a new 64x64 bitmap, and the cached frame
            // stays at its own size.
            matrix.setScale(2, 2);
            Bitmap bitmap = bm.bitmap;
            holder.frameImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bm.bitmap.getHeight(), matrix, false));
        }
        else {
            holder.frameImage.setImageBitmap(FrameCache.getFrame(ProjectState.frameKeys.get(i)).bitmap);
        }
        // Positions are 0-based and labels 1-based, so position 0 reads "1".
        holder.frameNumber.setText(String.valueOf(i+1));
        // A new click listener is made on each bind so that it carries the holder now showing this
        // position.
        holder.itemView.setOnClickListener(new FrameClickListener(this, holder));
    }

    @Override public int getItemCount() {
        return count;
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        public TextView frameNumber;
        public ImageView frameImage;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            frameNumber = itemView.findViewById(R.id.frame_number);
            frameImage = itemView.findViewById(R.id.frame);
        }
    }

    public interface FrameListener {
    }
}
