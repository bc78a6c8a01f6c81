/*
 * Plays a saved video full screen, with an info box holding the title, times and seek bar. The box
 * slides down out of view half a second after playback starts, and slides back when the video is
 * paused, finishes or the activity pauses. Tapping the overlay or the play button toggles pause
 * and resume. progressUpdater polls the video position every 100 ms while it plays, and the
 * finished flag chooses between the replay and pause icons. onPause stores the position and
 * onResume seeks back to it.
 */
package com.DorleVia.PixelStudio.activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.ProjectState;

import com.DorleVia.PixelStudio.R;
import com.DorleVia.PixelStudio.analytics.Analytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Player extends Activity
{
	/**
	 * Both animations move the info box 500 px down or back up over 500 ms, and fillAfter keeps
	 * the box at the end position.
	 */
	public Animation hideInfoAnimation;
	public Animation showInfoAnimation;
	/**
	 * Set together with every show or hide animation, so onPause knows whether the box is
	 * currently off screen.
	 */
	public boolean infoShown = true;
	public RelativeLayout playOverlay;
	public RelativeLayout infoBox;
	public VideoView videoView;
	public Button playButton;
	public TextView currentTimeView;
	public TextView totalTimeView;
	public TextView titleView;
	public SeekBar seekBar;
	/**
	 * Playback position in milliseconds, taken in onPause and restored in onResume.
	 */
	public int savedPosition;
	public RelativeLayout.LayoutParams originalVideoParams;
	public String storyName;

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		videoView.stopPlayback();
	}

	/**
	 * Formats milliseconds as HH:MM:SS. Integer division truncates, so 3725999 ms gives 3725 s,
	 * shown as 01:02:05; hours are not capped at 24.
	 */
	public static String formatTime(int ms_time)
	{
		StringBuffer buffer = new StringBuffer();
		int total = ms_time / 1000;
		int hour = total / 3600;
		int min = total / 60 - (hour * 60);
		int sec = total - (hour * 60 * 60) - (min * 60);

		String hours = String.format("%02d", hour);
		String mins = String.format("%02d", min);
		String secs = String.format("%02d", sec);

		buffer.append(hours).append(":").append(mins).append(":").append(secs);

		return buffer.toString();
	}

	/**
	 * True from the delayed completion handler until the user resumes playback or drags the seek
	 * bar; it selects the replay icon over the pause icon.
	 */
	public boolean finished = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.player);

		Tracker tracker = ((Analytics)getApplication()).getTracker(Analytics.TrackerType.APP_TRACKER);
		tracker.set("&cd", "Player");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		playOverlay = (RelativeLayout)findViewById(R.id.play);
		videoView = (VideoView)findViewById(R.id.playerview);
		playButton = (Button)findViewById(R.id.playbtn);
		infoBox  = (RelativeLayout)findViewById(R.id.infobox);
		titleView = (TextView)findViewById(R.id.title);
		currentTimeView = (TextView)findViewById(R.id.currenttime);
		totalTimeView = (TextView)findViewById(R.id.totaltime);
		seekBar = (SeekBar)findViewById(R.id.seektime);

		titleView.setTextColor(Color.WHITE);
		totalTimeView.setTextColor(Color.WHITE);
		currentTimeView.setTextColor(Color.WHITE);

		hideInfoAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 500.0F);
		showInfoAnimation = new TranslateAnimation(0.0F, 0.0F, 500.0F, 0.0F);

		hideInfoAnimation.setFillAfter(true);
		hideInfoAnimation.setDuration(500L);

		showInfoAnimation.setFillAfter(true);
		showInfoAnimation.setDuration(500L);

		if (this.originalVideoParams == null)
		{
			this.originalVideoParams = ((RelativeLayout.LayoutParams)this.videoView.getLayoutParams());
			// Half a second after creation, the info box slides out of view once the video has
			// begun.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Player.this.infoBox.startAnimation(Player.this.hideInfoAnimation);
					Player.this.infoShown = false;
				}
			}, 500L);
		}

		Bundle b = getIntent().getExtras();
		this.storyName = b.getString("storyName");
		this.titleView.setText(this.storyName);
		this.videoView.setVideoPath(ProjectState.sdCardPath + "/PixelStudio/Saved/" + this.storyName);
		// Playback starts at once, so the play button starts hidden.
		this.videoView.start();
		this.playButton.setVisibility(Button.GONE);
		// While playing, a tap pauses and reveals the info box and button. Otherwise a tap
		// resumes, hides them and restarts progress polling.
		this.playOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Player.this.videoView.isPlaying())
				{
					Player.this.videoView.pause();
					Player.this.infoBox.startAnimation(Player.this.showInfoAnimation);
					Player.this.infoShown = true;
					Player.this.playButton.setBackgroundResource(R.drawable.pause);
					Player.this.playButton.setVisibility(Button.VISIBLE);
				}
				else
				{
					Player.this.finished = false;
					Player.this.playButton.setVisibility(Button.GONE);
					Player.this.videoView.start();
					// The updater must be posted again here, because it stops rescheduling itself
					// once the video is no longer playing.
					Player.this.seekBar.postDelayed(Player.this.progressUpdater, 0L);
					Player.this.infoBox.startAnimation(Player.this.hideInfoAnimation);
					Player.this.infoShown = false;
				}
			}
		});
		// Same toggle as the overlay, so tapping either one behaves identically.
		this.playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Player.this.videoView.isPlaying())
				{
					Player.this.videoView.pause();
					Player.this.infoBox.startAnimation(Player.this.showInfoAnimation);
					Player.this.infoShown = true;
					Player.this.playButton.setBackgroundResource(R.drawable.pause);
					Player.this.playButton.setVisibility(Button.VISIBLE);
				}
				else
				{
					Player.this.finished = false;
					Player.this.playButton.setVisibility(Button.GONE);
					Player.this.videoView.start();
					Player.this.seekBar.postDelayed(Player.this.progressUpdater, 0L);
					Player.this.infoBox.startAnimation(Player.this.hideInfoAnimation);
					Player.this.infoShown = false;
				}
			}
		});
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// The seek bar range is the duration in milliseconds, so progress values can go
				// straight to seekTo and formatTime.
				Player.this.seekBar.setMax(Player.this.videoView.getDuration());
				Player.this.seekBar.postDelayed(Player.this.progressUpdater, 0L);
				Player.this.totalTimeView.setText(Player.formatTime(Player.this.videoView.getDuration()));
			}
		});
		this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// After 200 ms the display is pinned to the full duration, the replay icon is
				// shown and the info box returns.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Player.this.currentTimeView.setText(Player.formatTime(Player.this.videoView.getDuration()));
						Player.this.seekBar.setProgress(Player.this.videoView.getDuration());
						Player.this.playButton.setVisibility(Button.VISIBLE);
						Player.this.playButton.setBackgroundResource(R.drawable.replay);
						Player.this.finished = true;
						Player.this.infoBox.startAnimation(Player.this.showInfoAnimation);
						Player.this.infoShown = true;
					}
				}, 200L);
			}
		});
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags seek. The updater's own setProgress calls arrive with fromUser false
				// and are ignored, which avoids a seek loop.
				if (fromUser)
				{
					Player.this.videoView.seekTo(progress);
					// The displayed time comes from the video's reported position after the seek,
					// not from the raw progress value.
					Player.this.currentTimeView.setText(Player.formatTime(Player.this.videoView.getCurrentPosition()));
					if (Player.this.finished)
					{
						// Dragging after the end leaves the replay state, so the button goes back
						// to the pause icon.
						Player.this.playButton.setBackgroundResource(R.drawable.pause);
						Player.this.finished = false;
					}
				}
			}
		});
	}

	/**
	 * Copies the video position into the seek bar and time label. The seek bar's change listener
	 * ignores these updates because they are not from the user.
	 */
	public Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (Player.this.seekBar != null)
			{
				Player.this.seekBar.setProgress(Player.this.videoView.getCurrentPosition());
				Player.this.currentTimeView.setText(Player.formatTime(Player.this.videoView.getCurrentPosition()));
			}

			if (Player.this.videoView.isPlaying())
			{
				// Reschedules every 100 ms only while playing, so a pause or completion ends the
				// loop until a resume or prepare posts it again.
				Player.this.seekBar.postDelayed(Player.this.progressUpdater, 100L);
			}
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();

		// Leaves the button showing the icon that matches the state the user returns to.
		if (finished)
		{
			this.playButton.setBackgroundResource(R.drawable.replay);
		}
		else
		{
			this.playButton.setBackgroundResource(R.drawable.pause);
		}

		this.playButton.setVisibility(Button.VISIBLE);

		// Saved before pausing, so onResume can seek back to the same millisecond.
		this.savedPosition = this.videoView.getCurrentPosition();
		this.videoView.setLayoutParams(this.originalVideoParams);

		// Shows the info box only when it is hidden, so a box already on screen is not animated
		// again.
		if ((this.originalVideoParams != null) && (!this.infoShown))
		{
			this.infoBox.startAnimation(this.showInfoAnimation);
			this.infoShown = true;
		}
		this.videoView.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Restores the position taken in onPause; savedPosition is 0 on the first resume, which
		// seeks to the start.
		this.videoView.seekTo(this.savedPosition);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			// Reports the activity start to Google Analytics unless dry run is on. Any exception
			// is printed and ignored, so analytics cannot block the screen.
			GoogleAnalytics easyTracker = GoogleAnalytics.getInstance(this);
			if (!easyTracker.isDryRunEnabled())
			{
				easyTracker.reportActivityStart(this);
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
			// Mirrors onStart, reporting the stop under the same dry-run check and the same
			// handling of exceptions.
			GoogleAnalytics easyTracker = GoogleAnalytics.getInstance(this);
			if (!easyTracker.isDryRunEnabled())
			{
				easyTracker.reportActivityStop(this);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
