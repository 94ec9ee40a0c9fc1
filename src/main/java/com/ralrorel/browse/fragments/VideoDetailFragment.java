/*
 * Shows one video asset by playing its content URI with ExoPlayer, and shows its thumbnail instead
 * when no URI is available or playback fails. The player exists from onStart to onStop above API
 * 23, and from onResume to onPause otherwise. Whether mPlayer is null decides which view
 * updateViews shows and what a tap on the image does. Media is read through an OkHttp-backed HTTP
 * factory wrapped by the default data source factory, and both share one static bandwidth meter. A
 * touch-down on the container sets needShowToolbars, so that when the controller hides afterwards
 * the system UI comes back.
 */
package com.ralrorel.browse.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.media.http.OkHttpDataSourceFactory;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.LogUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import pt.ptempresas.cloudbackup.R;

public class VideoDetailFragment extends BaseMediaDetailFragment
{
	/**
	 * Static and shared, so every instance and both data source factories report to the same
	 * meter.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	static final String LOG_TAG = VideoDetailFragment.class.getName();
	private Handler mMainHandler;
	private SimpleExoPlayerView mPlayerView;
	private View mImageContainer;
	private SimpleExoPlayer mPlayer;
	/**
	 * Set by a touch-down on the container and reset by the controller visibility listener each
	 * time it fires.
	 */
	private boolean needShowToolbars;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.fragment_video_detail;
	}

	@Override
	protected String getImageUri()
	{
		// The picture shown in place of the video is the asset's thumbnail.
		return getAssetBrowser().GetThumbnailUri();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMainHandler = new Handler();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Above API 23 the player lives from onStart to onStop, otherwise from onResume to onPause
		if (Util.SDK_INT > 23)
		{
			initializePlayer();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Above API 23 this only retries when onStart left no player, for example when there was
		// no content URI. initializePlayer does nothing while a player exists.
		if (Util.SDK_INT <= 23 || mPlayer == null)
		{
			initializePlayer();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (Util.SDK_INT <= 23)
		{
			releasePlayer();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (Util.SDK_INT > 23)
		{
			releasePlayer();
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
	{
		super.onBitmapLoaded(bitmap, from);
		// Once the thumbnail arrives, the spinner is hidden and the matching view is shown.
		updateViews();
	}

	@Override
	protected void setupViews(View rootView)
	{
		super.setupViews(rootView);
		// Returning false lets the touch still reach the views below.
		rootView.findViewById(R.id.container).setOnTouchListener((v, event) ->
		{
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			{
				needShowToolbars = true;
			}
			return false;
		});

		mPlayerView = (SimpleExoPlayerView) rootView.findViewById(R.id.player_container);
		mPlayerView.setVisibility(View.GONE);
		mPlayerView.setControllerVisibilityListener((visibility) ->
		{
			// When the controller appears the system UI hides. When it disappears, the system UI
			// returns only if a touch-down came first.
			if (visibility == View.VISIBLE)
			{
				hideSystemUI();
			}
			else if (needShowToolbars)
			{
				showSystemUI();
			}

			needShowToolbars = false;
		});

		mImageContainer = rootView.findViewById(R.id.image_container);
		mImageContainer.setVisibility(View.GONE);
		// This container is only visible while there is no player, so the override below always
		// shows the system UI.
		mImageContainer.setOnClickListener((v) -> toggleToolbarsVisibility());
	}

	final void updateViews()
	{
		getSpinner().setVisibility(View.GONE);
		if (mPlayer != null)
		{
			// playing video
			mImageContainer.setVisibility(View.GONE);
			mPlayerView.setVisibility(View.VISIBLE);
		}
		else
		{
			mImageContainer.setVisibility(View.VISIBLE);
			mPlayerView.setVisibility(View.GONE);
		}
	}

	private void initializePlayer()
	{
		if (mPlayer == null)
		{
			String videoUri = null;
			try
			{
				// A failure is logged and then handled the same way as a missing URI.
				videoUri = getAssetBrowser().GetContentUri();
			}
			catch (NativeBrowseException exception)
			{
				LogUtils.e(LOG_TAG, "Get data from asset browses failed", exception);
			}

			if (videoUri != null)
			{
				// The spinner stays up until STATE_READY calls updateViews.
				getSpinner().setVisibility(View.VISIBLE);
				mPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), new DefaultTrackSelector(mMainHandler), new DefaultLoadControl());
				MediaSource mediaSource = buildMediaSource(videoUri);
				mPlayer.prepare(mediaSource);
				// Playback starts on its own as soon as the player is ready.
				mPlayer.setPlayWhenReady(true);
				mPlayer.addListener(new SimpleExoPlayerEventListener()
				{
					@Override
					public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
					{
						switch (playbackState)
						{
							case ExoPlayer.STATE_READY:
								updateViews();
								// The screen is kept on only while the player is ready and set to
								// play.
								AppHelper.toggleKeepScreen(getActivity(), playWhenReady);
								break;

							case ExoPlayer.STATE_ENDED:
								// At the end of the video the system UI returns, and the
								// keep-screen flag is then cleared as in the default case.
								showSystemUI();
								// falls through
							default:
								AppHelper.toggleKeepScreen(getActivity(), false);
								break;
						}
					}

					@Override
					public void onPlayerError(ExoPlaybackException error)
					{
						LogUtils.e(LOG_TAG, "onPlayerError: ", error);
						// The player is released first so that mPlayer is null when updateViews
						// picks the image container.
						releasePlayer();
						AppHelper.toggleKeepScreen(getActivity(), false);
						updateViews();
						showSystemUI();
						loadImage();
					}
				});
				mPlayerView.setPlayer(mPlayer);
			}
			else
			{
				// With no video to play, the picture shows instead, as after a player error.
				updateViews();
				loadImage();
			}
		}
	}

	final void releasePlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			// Nulling the field lets initializePlayer build a fresh player and makes updateViews
			// show the image.
			mPlayer = null;
		}
	}

	@Override
	public void toggleToolbarsVisibility()
	{
		// With no player, a tap only ever shows the system UI and never hides it.
		if (mPlayer == null)
		{
			showSystemUI();
		}
		else
		{
			super.toggleToolbarsVisibility();
		}
	}

	private MediaSource buildMediaSource(String videoUri)
	{
		DataSource.Factory dataSourceFactory = buildDataSourceFactory();
		return new ExtractorMediaSource(Uri.parse(videoUri), dataSourceFactory, new DefaultExtractorsFactory(), null, null);
	}

	private DataSource.Factory buildDataSourceFactory()
	{
		// DefaultDataSourceFactory reads local URIs itself and hands network URIs to the OkHttp
		// factory.
		return new DefaultDataSourceFactory(getActivity(), BANDWIDTH_METER, buildHttpDataSourceFactory());
	}

	private DataSource.Factory buildHttpDataSourceFactory()
	{
		// Uses the fragment's OkHttpClient and the device user agent for the HTTP requests.
		return new OkHttpDataSourceFactory(getOkHttpClient(), DeviceUtils.getUserAgent(), BANDWIDTH_METER);
	}

	/**
	 * Implements every callback as a no-op, so the anonymous listener only overrides the state and
	 * error callbacks.
	 */
	private class SimpleExoPlayerEventListener implements ExoPlayer.EventListener
	{
		@Override
		public void onLoadingChanged(boolean isLoading) {}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest) {}

		@Override
		public void onPlayerError(ExoPlaybackException error) {}

		@Override
		public void onPositionDiscontinuity() {}
	}
}
