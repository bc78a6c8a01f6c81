/*
 * Shows a saved GIF full screen and records a "GIF Player" screen view with the app's analytics
 * tracker. The file path is built from the shared card path, the PixelStudio/Saved folder and the
 * storyName extra. The file is then decoded into the layout's GIF view.
 */
package com.DorleVia.PixelStudio;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import app.ProjectState;

import com.DorleVia.PixelStudio.analytics.Analytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifInfoHandle;

public class GifPlayer extends Activity
{
  public GifImageView m_gif;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.gif_player);

    // The cast requires the application object to be the Analytics class.
    Tracker tracker = ((Analytics)getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
    tracker.set("&cd", "GIF Player");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());

    m_gif = (GifImageView)findViewById(R.id.gif_player);

    // The launching intent must carry a storyName extra, since getExtras is dereferenced without a
    // check.
    Bundle b = getIntent().getExtras();
    String storyName = b.getString("storyName");

    try
    {
      String path = ProjectState.sdCardPath + "/PixelStudio/Saved/" + storyName;
      GifInfoHandle gifFromPath = new GifInfoHandle(path);

      GifDrawable drawable = new GifDrawable(gifFromPath, null, null, true);
      m_gif.setImageDrawable(drawable);
    }
    catch(Exception e)
    {
      // On a load failure the view is left without an image, and the user is told.
      e.printStackTrace();
      Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
  }
}
