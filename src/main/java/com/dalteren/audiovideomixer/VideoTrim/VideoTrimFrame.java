/*
 * Shows a video on a TextureView and lets the user pick a time range with a two-thumb range bar,
 * while a second seek bar follows and moves the playback position. In normal mode the range
 * between startTime and endTime is the part kept, and playback stops at endTime. In cutout mode
 * that range is the part removed, and playback jumps over it. setVideoPath calls loadVideo, which
 * creates the MediaPlayer after a delay; the prepared callback then sets duration and the thumbs,
 * and thumb moves go through onThumbMoved. While playing, PlaybackHandler polls the position every
 * 15 ms and feeds PositionListener. startTrim writes the chosen range in seconds into
 * VideoTrimmer's static fields, and only when music has been chosen does it hand the path to a
 * trim listener; a muted video then plays alongside a separate music player.
 */
package com.dalteren.audiovideomixer.VideoTrim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.VideoTrimmer;
import com.AppStorage;
import com.ValueListener;
import com.ItemListener;
import com.TrimVideoListener;
import com.PrepareVideoListener;
import com.BackgroundExecutor;
import com.MainThreadPoster;
import com.dalteren.audiovideomixer.R;
import com.dalteren.audiovideomixer.VideoTrim.ViewsTrim.RangeSeekBarView;
import com.dalteren.audiovideomixer.VideoTrim.ViewsTrim.TimeLineView;
import com.dalteren.audiovideomixer.ui.MusicEditActivity;
import com.dalteren.audiovideomixer.ui.VideoAudioActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Timer;

/**
 * All times in this view are int milliseconds measured from the start of the video. The range
 * thumbs use percent of duration (0 to 100), and trimSeekBar uses per-mille (0 to 1000).
 */
public class VideoTrimFrame extends FrameLayout implements TextureView.SurfaceTextureListener {

    @SuppressWarnings("unused")
    private static final String TAG = "VideoTrimFrame";

    public VideoTrimFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimFrame(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view first, because every findViewById below needs it
        // and the later listener and margin code uses the results.
        LayoutInflater.from(context).inflate(R.layout.view_videocuttertime, this, true);

        trimSeekBar = findViewById(R.id.trimHandlerTop);
        rangeSeekBar = findViewById(R.id.timeLineBar);
        videoTexture = findViewById(R.id.video_loader);
        playIcon = findViewById(R.id.icon_video_play);
        timeLineView = findViewById(R.id.timeLineView);
        startTimeText = findViewById(R.id.textTimeTrimStart);
        endTimeText = findViewById(R.id.textTimeTrimEnd);
        functionLayout = findViewById(R.id.dMusicFunction);
        videoLayout = findViewById(R.id.videoLayout);
        videoContainer = findViewById(R.id.videoContainer);
        musicLayout = findViewById(R.id.ddMusicData);
        musicNameText = findViewById(R.id.tv_songname);
        addMusicButton = findViewById(R.id.ddAddMusic);
        // Pauses the music before opening MusicEditActivity with request code 103, and ignores any
        // failure. The context must be an Activity for the cast to work, and the result goes back
        // to that Activity.
        addMusicButton.setOnClickListener((view) ->{
            try {
                pauseMusic();

            }catch (Exception e){

            }
            ((Activity)context).startActivityForResult(new Intent(context, MusicEditActivity.class), 103);
        });
        // cutoutMode still holds its initializer value false at this point, so the panel is only
        // collapsed when setCutoutMode is called later.
        if (cutoutMode) {
            LayoutParams params = (LayoutParams) functionLayout.getLayoutParams();
            params.height = 0;
            functionLayout.setLayoutParams(params);
        }

        if (rangeSeekBar != null) {
            rangeSeekBar.setCutoutMode(cutoutMode);
        }

        // dispatchPosition(true) calls every listener in this list on each poll tick;
        // PositionListener is the one that stops or skips playback.
        positionListeners = new ArrayList<>();
        positionListeners.add(new PositionListener());

        if (videoContainer != null) {
            videoContainer.setClickable(true);
            videoContainer.setOnClickListener(new ContainerClickListener());
        }
        if (playIcon != null) {
            playIcon.setOnClickListener(new PlayClickListener());
        }

        // The range bar exposes its listener list as a field, so the list is created here if it is
        // still null before TrimRangeListener is added.
        if (rangeSeekBar != null) {
            TrimRangeListener rangeListener = new TrimRangeListener();
            if (rangeSeekBar.listeners == null) {
                rangeSeekBar.listeners = new ArrayList<>();
            }
            rangeSeekBar.listeners.add(rangeListener);
        }

        trimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is read as per-mille of duration, matching setProgressBarPosition.
                    // Example: duration 60000 and progress 250 give 60000*250/1000 = 15000 ms.
                    int newPosition = (int) ((duration * progress) / 1000L);
                    // In cutout mode, a drag into the removed range snaps to endTime. In normal
                    // mode the position is clamped to [startTime, endTime], and the bar is moved
                    // back to show the clamped value.
                    if (cutoutMode) {
                        if (newPosition > startTime && newPosition < endTime) {
                            setProgressBarPosition(endTime);
                            newPosition = endTime;
                        }
                    } else {
                        if (newPosition < startTime) {
                            setProgressBarPosition(startTime);
                            newPosition = startTime;
                        } else if (newPosition > endTime) {
                            setProgressBarPosition(endTime);
                            newPosition = endTime;
                        }
                    }
                    seekPlayer(newPosition, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the poll loop and pauses before the drag, so timed updates do not move the
                // bar against the user's finger.
                playbackHandler.removeMessages(PlaybackHandler.MESSAGE_UPDATE);
                pausePlayback();
                playIcon.setVisibility(View.VISIBLE);
                dispatchPosition(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playbackHandler.removeMessages(PlaybackHandler.MESSAGE_UPDATE);
                pausePlayback();
                playIcon.setVisibility(View.VISIBLE);

                // On release, seeks to the final progress and reports the position once the seek
                // has finished. The listener clears itself so that later seeks without a listener
                // do not fire it again.
                int position = (int) ((duration * seekBar.getProgress()) / 1000L);
                seekPlayer(position, new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        mp.setOnSeekCompleteListener(null);
                        dispatchPosition(false);
                    }
                });
            }
        });

        // Insets the seek bar by the range thumb width minus its own thumb width, and the timeline
        // by the full thumb width, so the three tracks line up. Example: a range thumb 40 px wide
        // and a seek thumb 16 px wide give a margin of 24 px on each side.
        int thumbMarginWidth;
        if (rangeSeekBar != null) {
            thumbMarginWidth = rangeSeekBar.getThumbs().get(0).width;
        } else {
            thumbMarginWidth = 0;
        }
        int trimThumbWidth = trimSeekBar.getThumb().getMinimumWidth();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) trimSeekBar.getLayoutParams();
        int margin = thumbMarginWidth - trimThumbWidth;
        lp.setMargins(margin, 0, margin, 0);
        trimSeekBar.setLayoutParams(lp);

        RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        tp.setMargins(thumbMarginWidth, 0, thumbMarginWidth, 0);
        timeLineView.setLayoutParams(tp);
    }


    /**
     * Splits the milliseconds into hours, minutes, seconds and hundredths. Example: 3723456 gives
     * "1:02:03.45", and 65430 gives "01:05.43"; the hours part appears only when it is not zero.
     */
    private static String formatTime(int millis) {
        int totalSeconds = millis / 1000;
        int centis = (millis % 1000) / 10;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        Formatter fmt = new Formatter();
        if (hours > 0) {
            fmt.format("%d:%02d:%02d.%02d", hours, minutes, seconds, centis);
        } else {
            fmt.format("%02d:%02d.%02d", minutes, seconds, centis);
        }
        return fmt.toString();
    }

    /**
     * value is a thumb position in percent and index picks the thumb, 0 for start and 1 for end.
     * Example: duration 60000 with value 25 on thumb 0 gives startTime 15000.
     */
    private void onThumbMoved(int index, float value) {
        // Before the video is prepared there is no duration to divide by; prepare reports both
        // thumb values again.
        if (duration == 0) {
            return;
        }
        switch (index) {
            case 0: {
                startTime = (int) ((duration * value) / 100L);
                if (cutoutMode) {
                    // In cutout mode the player first goes back to 0, then to startTime below.
                    seekPlayer(0, null);
                    // When the removed range starts within 500 ms of the beginning, thumb 0 is set
                    // to 50000 / duration, computed with long division before it becomes a float.
                    if (startTime < 500) {
                        float v = 50000L / duration;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, v);
                        }
                    }
                } else {
                    // Keeps the range at least minDuration long, in milliseconds, by moving thumb
                    // 0 back from endTime. Example: minDuration 1000, endTime 20000, startTime
                    // 19500, duration 60000 give min 19000 and v = 1900000/60000 = 31.
                    int diff = endTime - startTime;
                    if (diff < minDuration) {
                        long min = endTime - minDuration;
                        float v = min * 100L / duration;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, v);
                        }
                    }
                }
                // Shows the frame at the moved thumb; adjustRange then keeps a fixed-length window
                // if one is set.
                seekPlayer(startTime, null);
                adjustRange(0);
                break;
            }
            case 1: {
                endTime = (int) ((duration * value) / 100L);
                if (cutoutMode) {
                    // Keeps the end of the removed range at least 500 ms before the end of the
                    // video. Example: duration 60000 gives (59500*100)/60000 = 99 percent for
                    // thumb 1.
                    if ((duration - endTime) < 500) {
                        long min = duration - 500;
                        float v = min * 100L / duration;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, v);
                        }
                    }
                } else {
                    int diff = endTime - startTime;
                    if (diff < minDuration) {
                        long max = startTime + minDuration;
                        float v = max * 100L / duration;
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, v);
                        }
                    }
                }
                seekPlayer(endTime, null);
                adjustRange(1);
                break;
            }
        }
        // After any thumb move the position bar goes back to the start of what will be kept: 0 in
        // cutout mode, or startTime otherwise.
        if (cutoutMode) {
            setProgressBarPosition(0);
        } else {
            setProgressBarPosition(startTime);
        }
        updateTimeLabels();
        // segmentLength is the length that will be kept. Example: duration 60000, start 10000, end
        // 25000 give 15000 in normal mode and 45000 in cutout mode.
        segmentLength =  cutoutMode ? (duration - (endTime - startTime)) : (endTime - startTime);
    }

    /**
     * Records playerPosition even while there is no player, so the requested position is still
     * kept. A null listener leaves any listener set earlier in place.
     */
    private void seekPlayer(int position, MediaPlayer.OnSeekCompleteListener listener) {
        if (player != null) {
            player.seekTo(position);
            // If a listener was supplied then add it to the media player.
            if (listener != null) {
                player.setOnSeekCompleteListener(listener);
            }
        }
        playerPosition = position;
    }

    /**
     * Does nothing until the video is prepared. With force set, each listener gets the current
     * position; otherwise only the listener at index 1 does, and only when the list holds more
     * than two entries.
     */
    private void dispatchPosition(boolean force) {
        if (duration == 0 || player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        if (force) {
            for (ValueListener listener : positionListeners) {
                listener.onValue(position);
            }
        } else {
            if (positionListeners.size() > 2) {
                ValueListener listener = positionListeners.get(1);
                listener.onValue(position);
            }
        }
    }

    /**
     * Applies only when fixedDuration, in seconds, is above zero, and moves the other thumb so the
     * window stays exactly that long. p is the thumb that moved. Example: fixedDuration 10,
     * duration 60000, thumb 0 at 55000 overruns the end, so the window becomes 50000..60000.
     */
    private void adjustRange(int p) {
        if (fixedDuration > 0.0f) {
            int fixed = (int) (fixedDuration * 1000.0f);
            // When the fixed length covers the whole video, the window is the whole video.
            if (fixed >= duration) {
                // fixed duration greater than video duration
                startTime = 0;
                endTime = duration;
                if (rangeSeekBar == null) {
                    return;
                }
                rangeSeekBar.setThumbValue(0, (startTime * 100) / duration);

            } else if (fixed + startTime <= duration) {
                // When the start thumb moved, the end follows it, and the shared call at the
                // bottom then sets thumb 1.
                if (p == 0) {
                    endTime = fixed + startTime;
                    if (rangeSeekBar == null) {
                        return;
                    }
                } else {
                    // fixed duration ok
                    startTime = endTime - fixed;

                    // An end thumb placed before the fixed length pushes the start below zero.
                    // Example: fixed 10000 and endTime 5000 give the window 0..10000.
                    if (startTime < 0) {
                        // reset fixed
                        startTime = 0;
                        endTime = fixed;

                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(1, (endTime * 100) / duration);
                        }
                    }
                    if (rangeSeekBar != null) {
                        rangeSeekBar.setThumbValue(0, (startTime * 100) / duration);
                    }
                    return;
                }

            } else {
                // The window would run past the end, so it is pinned to the last fixed
                // milliseconds of the video.
                endTime = duration;
                startTime = endTime - fixed;

                if (rangeSeekBar == null) {
                    return;
                }
                rangeSeekBar.setThumbValue(0, (startTime * 100) / duration);
            }
            // Reached from the whole-video, start-thumb and pinned-to-end cases to move the end
            // thumb.
            rangeSeekBar.setThumbValue(1, (endTime * 100) / duration);
        }
    }

    /**
     * Cancels pending BackgroundExecutor and MainThreadPoster work; this method deletes no files
     * itself.
     */
    public static void clearTempFiles() {
        BackgroundExecutor.cancel("");
        MainThreadPoster.cancelPending("");
    }

    /**
     * Pauses only when isVideoPlaying holds, but always shows the play icon and clears playing.
     * When the music row is visible, the music is paused and the video muted as well, and any
     * exception from a missing music player is ignored.
     */
    private void pausePlayback() {
        if (videoTexture == null || player == null) {
            return;
        }
        Log.i("PlaybackSpeed", "Pause");

        if (isVideoPlaying()) {
            player.pause();
            playbackHandler.removeMessages(PlaybackHandler.MESSAGE_UPDATE);
            if (musicLayout.getVisibility() == VISIBLE) {
                try {
                    musicPlayer.pause();
                    player.setVolume(0,0);
                    player.pause();
                }catch (Exception exception){}
            } else {
                player.pause();
            }
        }
        showPlayIcon();
        playing = false;
    }

    @SuppressLint("WrongConstant")
    private void showPlayIcon() {
        if (playIcon == null) {
            return;
        }
        playIcon.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        playIcon.startAnimation(anim);
    }

    /**
     * Converts milliseconds to per-mille and sets the bar on the UI thread, because the calls may
     * come from player callbacks. A zero duration is skipped to avoid dividing by zero. Example:
     * 15000 of 60000 gives 250.
     */
    private void setProgressBarPosition(int position) {
        if (duration > 0) {
            final long pos = 1000L * position / duration;
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trimSeekBar.setProgress((int) pos);
                }
            });
        }
    }

    /**
     * Receives range bar events. A start event applies the thumb value through onThumbMoved.
     */
    final class TrimRangeListener implements ItemListener {
        @Override
        public void onItemStart(int p, float v) {
            onThumbMoved(p, v);
        }

        @Override
        public void onItemUpdate(int p, float v) {
            // player is null until loadVideo's delayed task has created it.
            if (player != null) {
                // playerPosition follows the player while a thumb is dragged, so onItemFinish
                // knows where playback was.
                playerPosition = player.getCurrentPosition();
            }
            System.out.println("DDD-" + p);
            System.out.println("DDDf-" + v);
        }

        /**
         * Pauses when the thumb is released. The player is sent back to the last position only
         * when that position is still in the part being kept: outside [startTime, endTime] in
         * cutout mode, inside it in normal mode. Otherwise it stays at the thumb where
         * onThumbMoved left it.
         */
        @Override
        public void onItemFinish(int p, float v) {
            playbackHandler.removeMessages(PlaybackHandler.MESSAGE_UPDATE);
            pausePlayback();
            playIcon.setVisibility(View.VISIBLE);
            System.out.println("DDD-" + p);
            System.out.println("DDDf-" + v);
            if (cutoutMode) {
                if (playerPosition < startTime || playerPosition > endTime) {
                    seekTo(playerPosition);
                    dispatchPosition(false);
                }
            } else {
                if (playerPosition >= startTime && playerPosition <= endTime) {
                    seekTo(playerPosition);
                    dispatchPosition(false);
                }            }
        }
    }

    /**
     * Created when the frame is built, so the handler uses the Looper of the thread that builds
     * the view.
     */
    private final PlaybackHandler playbackHandler = new PlaybackHandler(this);

    /**
     * Drives the position updates while playing. Every message, the first and each repeat 15 ms
     * apart, uses MESSAGE_UPDATE for as long as isVideoPlaying() holds, so
     * removeMessages(MESSAGE_UPDATE) ends the loop.
     */
    static final class PlaybackHandler extends Handler {
        static final int MESSAGE_UPDATE = 2;
        /**
         * A weak reference, so queued messages do not keep a detached frame alive; handleMessage
         * stops once the frame has been collected.
         */
        private final WeakReference<VideoTrimFrame> frameRef;

        PlaybackHandler(VideoTrimFrame frame) {
            frameRef = new WeakReference<>(frame);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoTrimFrame frame = frameRef.get();
            if (frame == null || frame.videoTexture == null) {
                return;
            }
            frame.dispatchPosition(true);
            if (frame.isVideoPlaying()) {
                sendEmptyMessageDelayed(MESSAGE_UPDATE, 15);
            }
        }
    }

    /**
     * Null until loadVideo's delayed task creates it, and set back to null by releasePlayer; most
     * methods check it first.
     */
    protected MediaPlayer player;
    /**
     * Set true only by startPlayback. isVideoPlaying needs both this flag and the player's own
     * state.
     */
    protected boolean playing = false;
    public boolean released = false;
    private PrepareVideoListener prepareListener;
    private TrimVideoListener trimListener;

    /**
     * Length of the fixed window in seconds; adjustRange multiplies it by 1000 and does nothing
     * while it is 0.
     */
    private float fixedDuration = 0.0f;

    /**
     * Compared with millisecond differences in onThumbMoved; setMinDuration stores its argument
     * without scaling it.
     */
    private int minDuration = 1;
    /**
     * In milliseconds; the prepared callback centres a window of this length when the video is at
     * least this long.
     */
    private int maxDuration;

    private boolean cutoutMode = false;

    /**
     * Video length in milliseconds, or 0 until the player is prepared. Several methods use that 0
     * as a guard against dividing by zero.
     */
    private int duration = 0;
    private int segmentLength = 0;
    private int startTime = 0;
    private int endTime = 0;
    /**
     * The last position requested through seekPlayer, or read from the player during a thumb drag.
     */
    private int playerPosition = 0;

    protected void seekTo(int position) {
        seekPlayer(position, null);
    }

    /** Set once playback has been moved past the cut-out range, so that the seek to the
     * end time is not repeated. */
    private boolean seekedToEnd = false;

    protected String videoPath;

    protected TextureView videoTexture;
    private ImageView playIcon;
    private List<ValueListener> positionListeners;
    private TimeLineView timeLineView;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout functionLayout;
    protected RelativeLayout videoLayout;
    protected LinearLayout videoContainer;
    private LinearLayout musicLayout;
    private TextView musicNameText;
    private Button addMusicButton;
    private RangeSeekBarView rangeSeekBar;
    private SeekBar trimSeekBar;
    Timer timer = new Timer();

    /**
     * Releases any earlier player at once, then creates the new one 500 ms later on a Handler for
     * the calling thread. fromSave becomes PreparedListener's withSurface: true attaches the
     * surface straight away, and false waits for a layout pass. If MediaPlayer.create returns
     * null, nothing more happens and duration stays 0.
     */
    public final void loadVideo(final boolean fromSave) {
        if (videoTexture == null || videoLayout == null) {
            return;
        }

        released = false;

        releasePlayer();

        playing = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Uri videoFileUri = Uri.parse(videoPath);
                player = MediaPlayer.create(getContext(), videoFileUri);

                if (player != null) {
                    player.setOnPreparedListener(new PreparedListener(fromSave));
                    // When the video finishes and the music row is visible, the music player is
                    // stopped and prepared again, so the next start plays it from its beginning;
                    // errors are printed.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            try {

                            if(musicLayout.getVisibility() == VISIBLE) {
                                if (!isVideoPlaying() ){
                                if ((musicPlayer != null)){
                                    musicPlayer.stop();
                                    musicPlayer.prepare();
                                }
                                }
                            }} catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            @SuppressLint({"WrongConstant", "LocalSuppress"})
            final class PreparedListener implements MediaPlayer.OnPreparedListener {
                final boolean withSurface;

                PreparedListener(boolean withSurface) {
                    this.withSurface = withSurface;
                }

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Clears itself so this setup runs only once for this player.
                    mediaPlayer.setOnPreparedListener(null);
                    duration = mediaPlayer.getDuration();
                    endTime = duration;
                    // resizeVideoView needs videoLayout's measured size. Without the surface path,
                    // each global layout listener waits for the next layout, removes itself and
                    // runs once.
                    if (this.withSurface) {
                        SurfaceTexture surface = videoTexture.getSurfaceTexture();
                        if (surface != null) {
                            mediaPlayer.setSurface(new Surface(surface));
                        }
                        resizeVideoView();
                        if (timeLineView != null) {
                            timeLineView.setVideo(Uri.parse(videoPath));
                        }
                    } else {
                        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new VideoLayoutListener());
                        videoLayout.requestLayout();
                        if (timeLineView != null) {
                            timeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new TimelineLayoutListener());
                            timeLineView.requestLayout();
                        }
                    }
                    updateTimeLabels();
                    // Centres a window of maxDuration on the video. Example: duration 60000 and
                    // maxDuration 20000 give 20000..40000, with thumbs at 33 and 66.
                    if (duration >= maxDuration) {
                        startTime = (duration / 2) - (maxDuration / 2);
                        endTime = (duration / 2) + (maxDuration / 2);
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, (startTime * 100) / duration);
                            rangeSeekBar.setThumbValue(1, (endTime * 100) / duration);
                        }
                    } else {
                        if (endTime <= 0) {
                            endTime = duration;
                        }
                    }
                    // Cutout mode starts with the thumbs at 25 and 75 percent, and onThumbMoved is
                    // run for both so startTime and endTime match them. Example: duration 60000
                    // gives the removed range 15000..45000.
                    if (cutoutMode) {
                        if (rangeSeekBar != null) {
                            rangeSeekBar.setThumbValue(0, 25);
                            rangeSeekBar.setThumbValue(1, 75);
                        }
                        onThumbMoved(0, 25.0f);
                        onThumbMoved(1, 75.0f);
                        setProgressBarPosition(0);
                        seekPlayer(0, null);
                    } else {
                        setProgressBarPosition(startTime);
                        seekPlayer(startTime, null);
                    }
                    // Resets segmentLength to the full duration after the thumb updates above have
                    // set it.
                    segmentLength =  duration;
                    if (rangeSeekBar != null) {
                        // span between the two thumbs, then report both thumb values
                        rangeSeekBar.maxWidth = rangeSeekBar.thumbs.get(1).offsetX - rangeSeekBar.thumbs.get(0).offsetX;
                        rangeSeekBar.notifyThumbValue(0, rangeSeekBar.thumbs.get(0).position);
                        rangeSeekBar.notifyThumbValue(1, rangeSeekBar.thumbs.get(1).position);
                    }
                    playing = false;
                    // Registers this frame as the surface listener only once, so later surface
                    // events attach the player or release it.
                    if (videoTexture.getSurfaceTextureListener() == null) {
                        videoTexture.setSurfaceTextureListener(VideoTrimFrame.this);
                    }
                }
                final class TimelineLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    TimelineLayoutListener() {
                    }

                    @Override
                    public void onGlobalLayout() {
                        timeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        timeLineView.setVideo(Uri.parse(videoPath));
                    }
                }

                final class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
                    VideoLayoutListener() {
                    }

                    @Override
                    public void onGlobalLayout() {
                        videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resizeVideoView();
                    }
                }
            }

        }, 500);
    }

    public final boolean isVideoPlaying() {
        return (player != null && playing && player.isPlaying());
    }

    /**
     * Stops the player only while it is playing, then tells any trim listener that the trim was
     * cancelled.
     */
    public final void stopPlayback() {
        if (isVideoPlaying()) {
            player.stop();
        }
        if (trimListener != null) {
            trimListener.onCancel();
        }
    }
    /**
     * Built by setMusicLayout from the temporary audio file. It plays alongside the video while
     * the video is muted.
     */
    private MediaPlayer musicPlayer;

    /**
     * Reads the file's duration from its metadata instead of the player, and stretches a kept
     * segment shorter than 1000 ms. The shortfall goes after endTime when there is room, otherwise
     * before startTime. Example: start 10000, end 10400, segmentLength 400 and plenty of room
     * afterwards give end 11000.
     */
    public final void startTrim(){
        playIcon.setVisibility(View.VISIBLE);
        pausePlayback();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), Uri.parse(videoPath));
        String fTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException ignore) {
        }
        long duration = Long.parseLong(fTime);
        if(segmentLength < 1000){
            if(duration - endTime > 1000  - segmentLength){
                endTime += 1000-segmentLength;
            }else if(startTime > 1000  - segmentLength){
                startTime -= 1000-segmentLength;
            }
        }

        // Converts to seconds for VideoTrimmer. Example: start 10000 and end 11000 give 10.0 and
        // 11.0, so the length is 1.0.
        float startSeconds = startTime / 1000f;
        float endSeconds = endTime / 1000f;
        float lengthSeconds = endSeconds - startSeconds;
        System.out.println("DD->" + startSeconds);
        System.out.println("DD->" + endSeconds);
        System.out.println("DD->" + lengthSeconds);

        VideoTrimmer.trimStartSeconds = startSeconds;
        VideoTrimmer.trimLengthSeconds = lengthSeconds;
        VideoTrimmer.totalDurationMs = endTime - startTime;
        // The trim goes ahead only when music has been chosen. It replaces any listener set
        // through setOnTrimVideoListener with a new VideoAudioActivity and calls onTrim with the
        // context and the path; otherwise a toast asks the user to pick music.
        if(musicLayout.getVisibility() == VISIBLE) {

            trimListener = new VideoAudioActivity();
            trimListener.onTrim(getContext(), videoPath);
            if (trimListener != null)
                System.out.println("DD");
        }else{
            Toast.makeText(getContext(), "Select Music First !.", Toast.LENGTH_SHORT).show();

        }
    }



    final void updateTimeLabels() {
        startTimeText.setText(formatTime(startTime));
        endTimeText.setText(formatTime(endTime));
    }

    /**
     * Called on each poll tick with the current position.
     */
    final class PositionListener implements ValueListener {
        @Override
        public void onValue(int value) {
            if (videoTexture == null) {
                return;
            }
            // In cutout mode, entering the removed range jumps to endTime once. seekedToEnd blocks
            // more seeks while ticks still report positions inside the range, and is cleared once
            // playback passes endTime.
            if (cutoutMode) {
                if (value > startTime && value < endTime && !seekedToEnd) {
                    seekedToEnd = true;
                    seekPlayer(endTime, null);
                }
                if (seekedToEnd && value > endTime) {
                    seekedToEnd = false;
                }
            } else {
                // In normal mode, reaching endTime pauses and stops the loop, and returns before
                // the bar is moved on that tick.
                if (value >= endTime) {
                    playbackHandler.removeMessages(PlaybackHandler.MESSAGE_UPDATE);
                    pausePlayback();
                    playIcon.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (trimSeekBar != null) {
                setProgressBarPosition(value);
            }
        }
    }

    @SuppressLint({"WrongConstant", "LocalSuppress"})
    final class ContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideoPlaying()) {
                pausePlayback();
            } else {
                if (videoTexture != null && player != null) {
                    int current = player.getCurrentPosition();
                    int seekPosition = 0;
                    MediaPlayer.OnSeekCompleteListener listener = null;
                    if (cutoutMode) {
                        // In cutout mode, a position past 99 percent of the video restarts from 0,
                        // and a position inside the removed range continues from endTime.
                        if (current > 0.99 * duration) {
                            seekPosition = 0;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else if (current > startTime && current < endTime) {
                            seekPosition = endTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else {
                            startPlayback();
                            return;
                        }
                    } else {
                        // In normal mode, a position before startTime, or at or past 99 percent of
                        // endTime, restarts at startTime; any other position plays on from where
                        // it is.
                        if (current < startTime) {
                            seekPosition = startTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else if (current >= 0.99 * endTime) {
                            seekPosition = startTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else {
                            startPlayback();
                            return;
                        }
                    }
                    seekPlayer(seekPosition, listener);
                }
            }
        }
    }

    @SuppressLint({"WrongConstant", "LocalSuppress"})
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideoPlaying()) {
                pausePlayback();
            } else {
                if (videoTexture != null && player != null) {
                    int current = player.getCurrentPosition();
                    int seekPosition = 0;
                    MediaPlayer.OnSeekCompleteListener listener = null;
                    if (cutoutMode) {
                        if (current > 0.99 * duration) {
                            seekPosition = 0;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else if (current > startTime && current < endTime) {
                            seekPosition = endTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else {
                            startPlayback();
                            return;
                        }
                    } else {
                        if (current < startTime) {
                            seekPosition = startTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else if (current >= 0.99 * endTime) {
                            seekPosition = startTime;
                            listener = new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mp.setOnSeekCompleteListener(null);
                                    startPlayback();
                                }
                            };
                        } else {
                            startPlayback();
                            return;
                        }
                    }
                    seekPlayer(seekPosition, listener);
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    protected final void startPlayback() {
        Log.i("PlaybackSpeed", "Play");
        if (playIcon != null) {
            playIcon.setVisibility(View.GONE);
        }
        videoTexture.setVisibility(View.VISIBLE);
        videoTexture.setBackground(null);


        if (musicLayout.getVisibility() == VISIBLE) {
            try {
                musicPlayer.start();
                player.setVolume(0,0);
                player.start();
            }catch (Exception exception){}
        }else{
            player.start();
        }
        if (playIcon != null) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            playIcon.startAnimation(anim);
            playIcon.setVisibility(View.INVISIBLE);
        }

        if (trimSeekBar != null) {
            playbackHandler.sendEmptyMessage(PlaybackHandler.MESSAGE_UPDATE);
        }
        playing = true;
    }

    /**
     * Pauses the music if a music player exists and prints any exception; the video is not
     * changed.
     */
    public final void pauseMusic(){
        if (musicPlayer != null) {
            try {
                musicPlayer.pause();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Detaches the surface and display before reset and release. player is then set to null, so
     * the other methods' null checks skip their work. The method can be called when there is no
     * player.
     */
    public final void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.setSurface(null);
            player.setDisplay(null);
            player.reset();
            player.release();
        }
        player = null;
        playing = false;
    }

    /**
     * Fits the video inside videoLayout while keeping its aspect ratio. Example: a 1080x720 parent
     * (ratio 1.5) with 1920x1080 video gives 1080x607, and 720x1280 video (ratio 0.5625) gives
     * 405x720. videoTexture's layout params must be LinearLayout ones.
     */
    protected final void resizeVideoView() {
        if (videoTexture == null || player == null) {
            return;
        }
        int parentWidth = videoLayout.getMeasuredWidth();
        int parentHeight = videoLayout.getMeasuredHeight();
        float parentAR = (float) parentWidth / parentHeight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoTexture.getLayoutParams();
        float videoAR = player.getVideoWidth() / (float) player.getVideoHeight();
        if (videoAR >= 1.0f && videoAR > parentAR) {
            params.width = parentWidth;
            params.height = (int) (parentWidth / videoAR);
        } else {
            params.width = (int) (parentHeight * videoAR);
            params.height = (parentHeight);
        }
        videoTexture.setLayoutParams(params);
        videoLayout.requestLayout();
    }


    /**
     * Attaches the player to the new surface once it exists; when there is no player yet, the
     * event is ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        if (player != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        playing = false;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        if (player != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
    }



    /**
     * onPrepared reads this flag to set the starting thumbs, so it has to be set before the video
     * is prepared. In cutout mode the function panel is collapsed to zero height.
     */
    public void setCutoutMode(boolean flag) {
        cutoutMode = flag;
        if (cutoutMode) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
            params.height = (0);
            functionLayout.setLayoutParams(params);
        }
        if (rangeSeekBar != null) {
            rangeSeekBar.setCutoutMode(cutoutMode);
        }
    }

    /**
     * Takes seconds and stores milliseconds; it is used when the video is prepared.
     */
    public void setMaxDuration(int duration) {
        maxDuration = duration * 1000;
    }

    /**
     * Stored as given, without scaling, and compared with millisecond ranges.
     */
    public void setMinDuration(int duration) {
        minDuration = duration;
    }


    /**
     * Shows the music row and turns the button into a change button. The player is rebuilt from
     * temp.mp3 in AppStorage.workDir, and the earlier music player is released first. Any
     * exception from prepare is printed and ignored.
     */
    public void setMusicLayout(File audioFile) {
       musicLayout.setVisibility(VISIBLE);
       musicNameText.setText(VideoTrimmer.musicTitle);
       addMusicButton.setText("Change Music");

        String path = AppStorage.workDir.getAbsolutePath() + "/temp.mp3";
        Uri musicUri =  Uri.parse(path) ;
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = MediaPlayer.create(getContext(), musicUri);

        try {
            if(musicPlayer !=null)
            musicPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
       } catch (IOException e) {
         e.printStackTrace();
         }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setOnPrepareVideoListener(PrepareVideoListener prepareVideoListener) {
        prepareListener = prepareVideoListener;
    }

    /**
     * startTrim replaces this listener; stopPlayback calls onCancel on whatever listener is
     * stored.
     */
    public void setOnTrimVideoListener(TrimVideoListener trimVideoListener) {
        trimListener = trimVideoListener;
    }

    /**
     * Loads with fromSave false, so the surface comes from onSurfaceTextureAvailable once the
     * prepared callback has registered this frame as the surface listener.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        loadVideo(false);
    }
}
