package com.DorleVia.PixelStudio;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import app.ProjectState;
import b.e.b.a.a.d_2;
import b.e.b.a.a.j;

import com.DorleVia.PixelStudio.analytics.Analytics;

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

    j t = ((Analytics)getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
    t.e("&cd", "GIF Player");
    t.d(new d_2().a());

    m_gif = (GifImageView)findViewById(R.id.gif_player);

    // This throws if the intent has no extras; storyName is the file name under the Saved folder.
    Bundle b = getIntent().getExtras();
    String storyName = b.getString("storyName");

    try
    {
      String path = ProjectState.sdCardPath + "/PixelStudio/Saved/" + storyName;
      GifInfoHandle gifFromPath = new GifInfoHandle(path);

      d.a.a.d_2 drawable = new d.a.a.d_2(gifFromPath, null, null, true);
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
