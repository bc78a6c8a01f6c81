/*
 * Lists FileItem entries in file_rowlayout rows, each labelled with the item's name. Each row
 * shows a thumbnail read from ProjectState.sdCardPath + "/PixelStudio/thumbnails/" + name + ".jpg"
 * and decoded on the thread pool by ThumbnailLoadTask. The row's ImageView holds a
 * ThumbnailDrawable that points weakly at its current task. Through it, taskOf can find a pending
 * load, cancel it when a recycled row needs another path, and drop late results.
 */
package app.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.FileItem;
import app.ProjectState;


import com.DorleVia.PixelStudio.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
	public final Context context;
	public final List<FileItem> items;

	public ThumbnailAdapter(Context context, List<FileItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override public int getCount() {
		return this.items.size();
	}

	@Override public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override public long getItemId(int i) {
		// Every row reports id 0, so ids tell rows apart in no way.
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		ThumbnailViewHolder holder;

		if (convertView == null) {
			holder = new ThumbnailViewHolder();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			rowView = inflater.inflate(R.layout.file_rowlayout, parent, false);
			holder.label = rowView.findViewById(R.id.label);
			holder.icon = rowView.findViewById(R.id.icon);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ThumbnailViewHolder) convertView.getTag();
		}

		FileItem item = items.get(position);
		holder.label.setText(item.name);

		// For an item named "tree" this gives sdCardPath followed by
		// "/PixelStudio/thumbnails/tree.jpg".
		String path = new File(ProjectState.sdCardPath + "/PixelStudio/thumbnails/" + item.name + ".jpg").toString();
		ImageView imageView = holder.icon;

		boolean cancelPotentialTask = true;
		ThumbnailLoadTask imageTask = taskOf(imageView);
		if(imageTask != null) {
			int id = imageTask.hash;
			path.hashCode();

			// A pending task is kept only when its hash is nonzero and matches this path's hash;
			// any other task is cancelled and replaced.
			if (id != 0 && id == path.hashCode())
				cancelPotentialTask = false;
			else
				imageTask.cancel(true);
		}
		if(cancelPotentialTask) {
			ThumbnailLoadTask task = new ThumbnailLoadTask(imageView);
			// The placeholder shows the invisible image and carries the weak link to the new task.
			// It must be on the view before the task starts so that onPostExecute recognizes the
			// task.
			ThumbnailDrawable asyncDrawable = new ThumbnailDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.invisible), task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
		}

		return rowView;
	}

	public class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {
		public final WeakReference<ImageView> imageRef;
		public int hash = 0;

		public ThumbnailLoadTask(ImageView view) {
			imageRef = new WeakReference<ImageView>(view);
		}

		@Override public Bitmap doInBackground(String[] strings) {
			Bitmap bm;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Sample size 4 reads every fourth pixel in each direction, so a 640x480 file decodes
			// as 160x120.
			opt.inSampleSize = 4;

			// When the thumbnail file is missing, the no_image drawable is decoded instead, at the
			// same sample size.
			if(new File(strings[0]).exists())
				bm = BitmapFactory.decodeFile(strings[0], opt);
			else
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image, opt);
			return bm;
		}

		@Override public void onPostExecute(Bitmap bm) {
			if(isCancelled())
				bm = null;

			// A result is shown only if the task was not cancelled, the ImageView is still
			// reachable and its drawable still names this task, so a recycled row does not get an
			// older row's image.
			if(imageRef != null && bm != null) {
				ImageView imageView = imageRef.get();
				ThumbnailLoadTask task = taskOf(imageView);
				if(this == task && imageView != null)
					imageView.setImageBitmap(bm);
			}
		}
	}

	public static class ThumbnailViewHolder {
		public TextView label;
		public ImageView icon;
	}

	// thumbnail loading
	public static ThumbnailLoadTask taskOf(ImageView imageView) {
		if(imageView != null) {
			final Drawable dr = imageView.getDrawable();
			if(dr instanceof ThumbnailDrawable) {
				final ThumbnailDrawable draw = (ThumbnailDrawable) dr;
				return draw.taskRef.get();
			}
		}
		return null;
	}

	public static class ThumbnailDrawable extends BitmapDrawable {
		public final WeakReference<ThumbnailLoadTask> taskRef;
		public ThumbnailDrawable(@NonNull Resources res, Bitmap bitmap, ThumbnailLoadTask loadTask) {
			super(res, bitmap);
			taskRef = new WeakReference<ThumbnailLoadTask>(loadTask);
		}
	}
}
