/*
 * Renders a SimpleExoPlayer's video into a TextureView and draws a single play/pause button over
 * it. The constructor builds the whole view tree; setPlayer moves listeners and the video surface
 * from the old player to the new one. The Surface follows the TextureView's own lifecycle, so it
 * can appear before or after a player is set, and whichever side comes second hands it to the
 * player. playerListener keeps the button icon in step with playback and may show the button.
 * videoListener sizes the frame and lifts the shutter. hideControllerAction, posted with a delay,
 * hides the button again.
 */
package com.brarano.avmessage.ExoVideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Video view for a SimpleExoPlayer. From bottom to top it holds the video (sized by the resize
 * mode to the video's aspect ratio and cropped to this view), exoShutterView, which covers the
 * video from setPlayer until the first frame has been drawn, shutterView, an overlay that only
 * its users show and hide, and a play/pause button. With the controller on, a tap shows the button
 * for a few seconds; with auto show on, it also shows whenever playback stops.
 */
public class CustomExoVideoView extends FrameLayout {

    /**
     * How long the button stays visible after the most recent showController call.
     */
    private static final long CONTROLLER_TIMEOUT_MS = 3000;

    public View shutterView;
    /**
     * Lives inside contentFrame, so it covers only the video area and not the button.
     */
    public View exoShutterView;

    private final AspectRatioFrameLayout contentFrame;
    private final TextureView textureView;
    private final ImageButton controllerButton;
    private SimpleExoPlayer player;
    private Surface surface;
    private boolean useController = true;
    private boolean controllerAutoShow = true;

    /**
     * Posted by showController and removed by hideController and by every new show, so only the
     * timer from the latest show can hide the button.
     */
    private final Runnable hideControllerAction = new Runnable() {
        @Override
        public void run() {
            controllerButton.setVisibility(GONE);
        }
    };

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The icon is refreshed on every state change, even while the controller is off.
            updateControllerButton();
            // Pausing, reaching the end, or going idle shows the button. Buffering while playing
            // does not.
            if (useController && controllerAutoShow
                    && (!playWhenReady || playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE)) {
                showController();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    };

    private final SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // A height of 0 is skipped, so the ratio never divides by zero. For example, 1280×720
            // with a pixel ratio of 1 gives about 1.78.
            if (height > 0) {
                contentFrame.setAspectRatio(width * pixelWidthHeightRatio / height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // Ends the cover that setPlayer put up.
            exoShutterView.setVisibility(INVISIBLE);
        }
    };

    public CustomExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentFrame = new AspectRatioFrameLayout(context);
        // Added first, so it is drawn beneath the shutter and the button.
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Kept in a field so that a player set later can still be given the surface.
                surface = new Surface(surfaceTexture);
                if (player != null) {
                    player.setVideoSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (player != null) {
                    player.setVideoSurface(null);
                }
                // Returning true below lets the TextureView release its SurfaceTexture. The
                // Surface wrapping it is released here and nulled, so setPlayer will not hand it
                // out.
                surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        contentFrame.addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        exoShutterView = new View(context);
        exoShutterView.setBackgroundColor(Color.BLACK);
        contentFrame.addView(exoShutterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        // A direct child of this view, above contentFrame, so it covers the whole view.
        addView(shutterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controllerButton = new ImageButton(context);
        controllerButton.setBackgroundColor(Color.TRANSPARENT);
        controllerButton.setImageResource(android.R.drawable.ic_media_play);
        // Stays hidden until showController is called.
        controllerButton.setVisibility(GONE);
        controllerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // An ended player is sent back to 0 so that the toggle to playing restarts it.
                    if (player.getPlaybackState() == Player.STATE_ENDED) {
                        player.seekTo(0);
                    }
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                // Every tap on the button restarts the hide timer.
                showController();
            }
        });
        // Added last, so it sits on top and gets the taps.
        addView(controllerButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the given player's video here, or nothing for null. The previous player is let go
     * (not released), and the shutter covers the view until the new player draws a frame.
     */
    public void setPlayer(SimpleExoPlayer player) {
        // Setting the same player again changes nothing, not even the shutter.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.clearVideoListener(videoListener);
            // With the surface cleared, the old player stops drawing into this view's texture.
            this.player.setVideoSurface(null);
        }
        this.player = player;
        // Also shown for a null player, which leaves the view black.
        exoShutterView.setVisibility(VISIBLE);
        if (player != null) {
            player.addListener(playerListener);
            player.setVideoListener(videoListener);
            // If the texture is not ready yet, onSurfaceTextureAvailable gives the player the
            // surface later.
            if (surface != null) {
                player.setVideoSurface(surface);
            }
        }
        updateControllerButton();
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            // hideController also cancels a pending hide timer.
            hideController();
        }
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a controller or a player, touches fall back to FrameLayout's default handling.
        if (!useController || player == null) {
            return super.onTouchEvent(event);
        }
        // Only the finger lift toggles the button. Returning true for every event keeps the rest
        // of the gesture coming to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controllerButton.getVisibility() == VISIBLE) {
                hideController();
            } else {
                showController();
            }
        }
        return true;
    }

    private void showController() {
        controllerButton.setVisibility(VISIBLE);
        removeCallbacks(hideControllerAction);
        // For example, two shows one second apart hide the button three seconds after the second
        // one.
        postDelayed(hideControllerAction, CONTROLLER_TIMEOUT_MS);
    }

    private void hideController() {
        removeCallbacks(hideControllerAction);
        controllerButton.setVisibility(GONE);
    }

    private void updateControllerButton() {
        // An ended player counts as not playing even when playWhenReady is true, so it gets the
        // play icon.
        boolean playing = player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        controllerButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
