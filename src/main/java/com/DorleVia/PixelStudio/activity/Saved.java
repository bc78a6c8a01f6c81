/*
 * Shows the pictures, videos and GIFs in the Saved folder under ProjectState.sdCardPath, one per
 * page, in a ViewPager. The inner adapter reads the folder once when it is built. It then creates
 * each page as an image with a centered button. Video and GIF pages show a preview image whose
 * name starts with "_" and open a player when tapped. The action bar title always holds the
 * current file name: the adapter sets it for the first file, page changes update it, and the share
 * and delete actions read it back. Tapping a still picture slides the toolbar out or back in.
 */
package com.DorleVia.PixelStudio.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.internal.view.SupportMenuItem;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ProjectState;
import app.dialog.FlatDialog;
import app.draw.listeners.DeleteSavedListener;
import app.draw.listeners.SavedDismissListener;

import com.DorleVia.PixelStudio.GifPlayer;
import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.analytics.Analytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class Saved extends AppCompatActivity
{
    public static final String TAG = Saved.class.getSimpleName();
	
	public Toolbar toolbar;
	public ViewPager pager;
	public TextView emptyView;
	public Typeface typeface;
	/**
	 * Both animations move the toolbar by 300 pixels over 500 ms. fillAfter keeps the toolbar at
	 * the end position once the animation stops.
	 */
	public Animation hideAnimation, showAnimation;
	/**
	 * Tracks whether the toolbar is hidden. Taps on still pictures toggle it, and selecting any
	 * page clears it.
	 */
	public boolean barHidden = false;

	public MenuItem shareItem, deleteItem;

	/**
	 * Stays null until onCreateOptionsMenu runs, so page changes before the menu exists skip the
	 * share update.
	 */
	public ShareActionProvider shareProvider;
	public FileListHolder adapter;

	/**
	 * Searches the external video MediaStore for the row whose DATA column matches videoPath. The
	 * pattern has no wildcards, so it is an exact match unless the path itself contains % or _.
	 * The result is the collection URI plus "/" plus the row id; for id 42 that is the collection
	 * URI followed by "/42".
	 */
	public static String getVideoUri(Context context, String videoPath)
	{
	Uri uri = MediaStore.Video.Media.getContentUri(
		"external");
	String[] projection = { MediaStore.Video.Media._ID };

	// This will break if we have no matching item in the MediaStore.
	Cursor cursor = context.getContentResolver().query(uri, projection,
		MediaStore.Video.Media.DATA + " LIKE ?", new String[] { videoPath },
		null);
	cursor.moveToFirst();

	int columnIndex = cursor.getColumnIndex(projection[0]);
	long videoId = cursor.getLong(columnIndex);

	cursor.close();

	// An id of -1 yields null instead of a URI.
	if(videoId == -1)
	{
		// no such video
		return null;
	}

	return uri.toString() + "/" + videoId;

	}



	@Override
	public void onBackPressed()
	{

		ExitHandler.onExit();

		// The back key and the home arrow both open Title and finish this activity, so Saved does
		// not stay on the back stack.
		startActivity(new Intent(Saved.this, Title.class));
		Saved.this.finish();

	}




    @Override
    public void onCreate(Bundle savedInstanceState)
	{

        super.onCreate(savedInstanceState);

		// The fullscreen flag is set before setContentView, so the layout is built without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.title_selected_dialog);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Records a "Saved" screen view. The cast requires the application object to be an
		// Analytics instance.
		Tracker tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
				tracker.set("&cd", "Saved");
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
				
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		emptyView = (TextView) findViewById(R.id.nofiles);
		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		emptyView.setTypeface(typeface);
		emptyView.setVisibility(View.GONE);
		pager = (ViewPager) findViewById(R.id.framepager);
		// The adapter constructor sets the action bar title to the first file. It must run after
		// setSupportActionBar, or getSupportActionBar() is null and the title stays unset.
		adapter = new FileListHolder();
		pager.setAdapter(adapter);
		// Keeps two pages on each side alive, so up to five pages exist at once and each is built
		// only once while nearby.
		pager.setOffscreenPageLimit(2);
		hideAnimation = new TranslateAnimation(0,0,0,-300);
		showAnimation = new TranslateAnimation(0,0,-300,0);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(500);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(500);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{

				@Override
				public void onPageScrolled(int p1, float p2, int p3)
				{
				}

				@Override
				public void onPageScrollStateChanged(int p1)
				{
				}

				@Override
				public void onPageSelected(int p1)
				{
					// Moving to another page always brings a hidden toolbar back, so the new
					// file's title is visible.
					if(barHidden)
					{
						toolbar.startAnimation(showAnimation);
						barHidden = false;
						toolbar.setVisibility(View.VISIBLE);
					}

				// The whole file name is the title, which share and delete read back.
				Saved.this.getSupportActionBar().setTitle(adapter.files.get(p1));
				if(shareProvider != null)
				{
				    // Update the share intent.
				    shareProvider.setShareIntent(createShareIntent());

				}
				}


			});
	}





	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.saved_menu, menu);

		deleteItem = menu.findItem(R.id.action_delete);
		shareItem = menu.findItem(R.id.action_share);
		// The provider is attached only when the item is a SupportMenuItem. The share intent is
		// still set on the provider either way.
		shareProvider = new ShareActionProvider(this);

		if (shareItem instanceof SupportMenuItem)
		{
			((SupportMenuItem) shareItem).setSupportActionProvider(shareProvider);
		}
		
	

		// Builds the first share intent from the title the adapter set for the first file.
		shareProvider.setShareIntent(createShareIntent());

		
		return super.onCreateOptionsMenu(menu);
	}

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int i = item.getItemId();
		switch(i)
		{
			// Returns true without further action, because the share provider presents the target
			// list itself.
			case R.id.action_share:
				return true;

			case R.id.action_delete:
				final FlatDialog dialog = new FlatDialog(Saved.this);

				dialog.setContentView(R.layout.delete_dialog);

				dialog.setCancelable(true);

				TextView message = (TextView) dialog.findViewById(R.id.message);

				Button yes = (Button) dialog.findViewById(R.id.yes);
				Button no = (Button) dialog.findViewById(R.id.no);

				message.setTextColor(Color.BLACK);
				yes.setTextColor(Color.WHITE);
				no.setTextColor(Color.WHITE);
				yes.setText(Saved.this.getString(R.string.yes));
				no.setText(Saved.this.getString(R.string.no));
				// The file to delete is the current action bar title, the same name
				// createShareIntent shares.
				String file = Saved.this.getSupportActionBar().getTitle().toString();
				message.setText(Saved.this.getString(R.string.delete_question) + " " + file + "?");
				yes.setOnClickListener(new DeleteSavedListener(Saved.this, file, dialog));
				no.setOnClickListener(new SavedDismissListener(Saved.this, dialog));
				dialog.show();

				return true;

			case android.R.id.home:
	
				startActivity(new Intent(Saved.this, Title.class));
				Saved.this.finish();

				return true;



		}
		return super.onOptionsItemSelected(item);
	}






	public class FileListHolder extends PagerAdapter
	{

		/**
		 * Holds bare file names, not paths, in the order listFiles returns them. Position i here
		 * is page i in the pager.
		 */
		public ArrayList<String> files = new ArrayList<String>();

		public FileListHolder()
		{

			// When storage is not writable the list stays empty, so getCount returns 0 and no
			// pages are built.
			if(ProjectState.isExternalStorageWritable())
			{
				File[] fa = new File(ProjectState.sdCardPath + "/PixelStudio/Saved/").listFiles();
				// listFiles returns null for a missing folder, which lists nothing.
				if(fa != null)
				for(File f : fa)
				{
					if(String.valueOf(f).endsWith(".jpg") || String.valueOf(f).endsWith(".mp4") || String.valueOf(f).endsWith(".3gp") || String.valueOf(f).endsWith(".gif"))
					{
						// Splits the path on "/" and keeps each part that has a supported
						// extension and no "_" prefix. For example, ".../Saved/art.gif" adds
						// "art.gif", while ".../Saved/_art.jpg" adds nothing.
						String[] sa2 = String.valueOf(f).split("/");
						for(int i = 0; i < sa2.length; i++)
						{
							// files starting with "_" are preview images
							if((sa2[i].endsWith(".jpg") || sa2[i].endsWith(".mp4") || sa2[i].endsWith(".3gp") || sa2[i].endsWith(".gif")) && !sa2[i].startsWith("_"))files.add(sa2[i]);
						}
					}
				}
				// Runs only for a non-empty list and when getSupportActionBar() is not null.
				if(files.size() > 0 && Saved.this.getSupportActionBar() != null)Saved.this.getSupportActionBar().setTitle(files.get(0));

			}
			

		}
		
		
		
		@Override
		public int getCount()
		{
			// The page count is the number of names collected in the constructor, and it does not
			// change afterwards.
			return files.size();
		}

		@Override
		public boolean isViewFromObject(View p1, Object p2)
		{
			// instantiateItem() returns the page layout itself, so identity is the right match.
			return p1 == p2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return files.get(position);
		}

		public String getItem(int position)
		{
			return files.get(position);
		}

		/**
		 * The cast holds because instantiateItem() always returns a RelativeLayout.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{

			// Each page is a RelativeLayout with a full ImageView and a button centered over it.
			// The button is a play icon for videos and GIFs and is transparent for pictures.
			final RelativeLayout rl = new RelativeLayout(getApplicationContext());
			final ImageView iv = new ImageView(getApplicationContext());
			Button play = new Button(getApplicationContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			play.setLayoutParams(lp);
			String file = "";
			// For a video, the page shows its preview picture. For example, "clip.mp4" maps to
			// ".../Saved/_clip.jpg".
			if(files.get(position).endsWith(".mp4") || files.get(position).endsWith(".3gp"))
			{
				file = ProjectState.sdCardPath + "/PixelStudio/Saved/_" + files.get(position).substring(0, files.get(position).lastIndexOf('.')) + ".jpg";
				play.setBackgroundResource(R.drawable.play);
				
				// Opens the video through a file descriptor and reads metadata keys 0 to 999. The
				// values are not kept. Any exception is caught, so the page is still built. The
				// try-with-resources closes the retriever.
				MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
				try (metadataRetriever)
				{ 
					String vid = ProjectState.sdCardPath + "/PixelStudio/Saved/" + files.get(position);
					try (FileInputStream in = new FileInputStream(vid)) { metadataRetriever.setDataSource(in.getFD()); }
					for(int i = 0; i < 1000; i++)
					{
						if(metadataRetriever.extractMetadata(i) != null)
						{
							metadataRetriever.extractMetadata(i);
						}
					}
				}
				catch(Exception e)
				{
					e.getMessage();
				}
				// Opens Player, passing the bare file name under "storyName".
				play.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View p1)
						{
							Intent playIntent = new Intent(Saved.this, Player.class);
							Bundle playBundle = new Bundle();
							playBundle.putString("storyName", files.get(position));
							playIntent.putExtras(playBundle);
							startActivity(playIntent);
						}

					});

			}
			else
				if(files.get(position).endsWith(".jpg"))
				{
					// A picture is its own image, so it needs no preview and no play icon.
					file = ProjectState.sdCardPath + "/PixelStudio/Saved/" + files.get(position);
					play.setBackgroundColor(Color.TRANSPARENT);
				}
			else
				if(files.get(position).endsWith(".gif"))
				{
					// A GIF uses the same "_name.jpg" preview rule as a video, and its button
					// opens GifPlayer instead.
					file = ProjectState.sdCardPath + "/PixelStudio/Saved/_" + files.get(position).substring(0, files.get(position).lastIndexOf('.')) + ".jpg";
					play.setBackgroundResource(R.drawable.play);
					play.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View p1)
							{
								Intent playIntent = new Intent(Saved.this, GifPlayer.class);
								Bundle playBundle = new Bundle();
								playBundle.putString("storyName", files.get(position));
								playIntent.putExtras(playBundle);
								startActivity(playIntent);
							}

						});
				}
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap memory for each
			// page held by the pager.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// If the preview file is missing, the ImageView stays blank but the page is still
			// added.
			File f = new File(file);
			if(f.exists())
				iv.setImageBitmap(BitmapFactory.decodeFile(file, options));
			rl.addView(iv);
			rl.addView(play);
			((ViewPager) container).addView(rl);
			// Tapping anywhere on the page opens the matching player for videos and GIFs. On a
			// picture, the tap toggles the toolbar and keeps barHidden in step with its
			// visibility.
			rl.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View p1)
					{
						if(files.get(position).endsWith(".mp4") || files.get(position).endsWith(".3gp"))
						{
							Intent playIntent = new Intent(Saved.this, Player.class);
							Bundle playBundle = new Bundle();
							playBundle.putString("storyName", files.get(position));
							playIntent.putExtras(playBundle);
							startActivity(playIntent);
						}
						else if(files.get(position).endsWith(".gif"))
						{
							Intent playIntent = new Intent(Saved.this, GifPlayer.class);
							Bundle playBundle = new Bundle();
							playBundle.putString("storyName", files.get(position));
							playIntent.putExtras(playBundle);
							startActivity(playIntent);
						}
						else
						{
							if(!barHidden)
							{
								toolbar.startAnimation(hideAnimation);
								barHidden = true;
								toolbar.setVisibility(View.GONE);
							}
							else
							{
								toolbar.startAnimation(showAnimation);
								barHidden = false;
								toolbar.setVisibility(View.VISIBLE);
							}
						}
					}

				});
			// The returned layout is the page key that isViewFromObject and destroyItem receive.
			return rl;
		}





		/**
		 * No pager state is saved; restoreState() likewise ignores what it is given.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;

		}


		@Override
		public void restoreState(Parcelable parcelable, ClassLoader p2)
		{
		}





		@Override
		public void startUpdate(View container)
		{
		}

		/**
		 * Returning -2 for every object means no page is ever kept as is, so a refresh rebuilds
		 * each page through instantiateItem().
		 */
		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE: always recreate pages
			return PagerAdapter.POSITION_NONE;
		}


	}

	@Override
	public void onStart()
	{
	    super.onStart();

	    try
		{

			// Reports the activity start to Google Analytics unless dry run is enabled. Any
			// exception is printed, so the lifecycle goes on.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			if (!analytics.isDryRunEnabled())
			{
				analytics.reportActivityStart(this);
			}
	    }

		catch (Exception e)
		{
		    e.printStackTrace();
	    }
    }

	@Override
	public void onStop()
	{
	    super.onStop();

	    try
		{

			// Matches the start report in onStart, so each visible period is closed.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			if (!analytics.isDryRunEnabled())
			{
				analytics.reportActivityStop(this);
			}
	    }
		
		
		
		
		catch (Exception e)
		{
		    e.printStackTrace();
	    }
    }
	
	

	
	/**
	 * Builds an ACTION_SEND intent for the file named by the current title. If the support action
	 * bar is null, it reads the toolbar title instead.
	 */
	public final Intent createShareIntent()
	{

		// currently selected filename
		String filename = getSupportActionBar() != null ? getSupportActionBar().getTitle().toString() : toolbar.getTitle().toString();
		// The URI comes from the app's FileProvider authority for the file in the Saved folder.
		Uri uri = FileProvider.getUriForFile(this, "com.DorleVia.PixelStudio.provider",new File(ProjectState.sdCardPath + "/PixelStudio/Saved/" + filename));

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		// The type is taken from the text after the last dot, so "a.b.mp4" gives "mp4". A name
		// without a dot matches no case and gets no type.
		String[] sa = filename.split("\\.");
		String fileType = sa[sa.length - 1];
		if(fileType.equals("jpg"))
			share.setType("image/jpg");
		else if(fileType.equals("mp4"))
		{
			// These values are used only when the FileProvider URI is null. In that case the code
			// tries a MediaStore insert and then a lookup by path. An exception from either is
			// printed, and uri keeps the value it had.
			ContentValues values = new ContentValues(4);
			long current = System.currentTimeMillis() / 1000;
			values.put("date_added", current);
			values.put("mime_type", "video/mp4");
			values.put("_data", ProjectState.sdCardPath + "/PixelStudio/Saved/" + getSupportActionBar().getTitle().toString());
			ContentResolver contentResolver = getContentResolver();
			share.setType("video/mp4");

			try
			{
				if(uri == null)
				{
					uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				}
				if(uri == null)
					uri = Uri.parse(getVideoUri(this, ProjectState.sdCardPath + "/PixelStudio/Saved/" + getSupportActionBar().getTitle().toString()));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			share.setType("video/mp4");
		}
		else if(fileType.equals("gif"))
			share.setType("image/gif");
		// The intent carries the URI as its stream, whatever type was chosen.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		return share;
	}
	
	
}
