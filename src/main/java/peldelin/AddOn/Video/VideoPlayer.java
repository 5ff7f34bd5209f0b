/*
 * Plays one video full-screen on its own surface, from a URI or from a file packed in the app's
 * assets. The constructor creates the MediaPlayer and hides the system bars, but playback waits
 * for the surface: surfaceCreated attaches the listeners and calls Play, which starts asynchronous
 * preparation. The size-change callback records the video dimensions and resizes the view.
 * onPrepared starts playback only if those dimensions are nonzero, so it depends on the size
 * callback having run first. Completion and a failed surface setup both end in stopVideo, which
 * releases the player and leaves the field null.
 */
package peldelin.AddOn.Video;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

public class VideoPlayer extends SurfaceView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private static final int KITKAT_UI_OPTION = 0x00000f06; // View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                            // View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
    private static final int OTHER_UI_OPTION = 0x00000505;

    private Context mContext;
    private String mVideoPath; // Video path or URI
    private boolean mInAsset; // Play Video in Assets, set mVideoPath as name if true
    /**
     * Set from the player in setFitToFillAspectRatio and 0 until a size callback arrives, which
     * keeps onPrepared from starting playback.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoControlMode; // control Mode -> 1: Auto mode, 2: Press to stop mode
    private int mVideoScaleMode; // 0 : Fit the Screen Size , 1 : Fit with aspect  ratio

    /**
     * Owned by this view: created in the constructor, then released and set to null by stopVideo.
     */
    private MediaPlayer mMediaPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Only ever assigned this view itself.
     */
    private SurfaceView mSurfaceView = null;

    public VideoPlayer(Context context, String videoPath) {
        super(context);
        mContext = context;
        mVideoPath = videoPath;
        mVideoScaleMode = 0;
        mVideoControlMode = 1;
        mInAsset = false;

        mSurfaceView = this;
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();
        mSurfaceView.setClickable(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mMediaPlayer = new MediaPlayer();
        // Only the completion listener is set here; the prepared and size listeners are attached
        // in surfaceCreated.
        mMediaPlayer.setOnCompletionListener(this);

        // The touch-to-stop listener is attached only when the control mode is 2.
        if (mVideoControlMode == 2) {
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) return true;

                    // Every touch is consumed, but only the initial press stops playback; moves
                    // and releases do nothing.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopVideo();
                    }
                    return true;
                }
            });
        }

        // The same flags are set again in onWindowFocusChanged each time the window regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // hide status bar
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                super.setSystemUiVisibility(KITKAT_UI_OPTION);
            }

            super.setSystemUiVisibility(OTHER_UI_OPTION);
        }


    }

    /**
     * Returns true once asynchronous preparation has started, not when playback begins, since
     * onPrepared runs later. Returns false if the source cannot be opened, leaving the player
     * reset with no data source.
     */
    private boolean Play(String video){
        mSurfaceView.setVisibility(View.VISIBLE);
        // reset returns the player to the idle state, so setDataSource is allowed even if a source
        // was set earlier.
        mMediaPlayer.reset();
        if(mInAsset){
            try{
                AssetManager assetManager = mContext.getAssets();
                AssetFileDescriptor descriptor = assetManager.openFd(video);
                // An asset is a region inside the app package file, so the start offset and length
                // select just that entry.
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
                return true;
            }
            catch(IOException ex){
                ex.printStackTrace();
                Log.i("NeoX:MediaPlayer ", "play video in asset error");
            }
        }
        else {
            try {
                // Any string is parsed as a URI; a plain file path parses to a URI with no scheme.
                mMediaPlayer.setDataSource(mContext, Uri.parse(video));
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.prepareAsync();
                return true;
            }
            catch (Exception ex){
                ex.printStackTrace();
                Log.i("NeoX:MediaPlayer ", "play video error");
            }
        }

        return false;
    }

    /**
     * Sizes the view from the player's reported video size and the real display size; the width
     * and height arguments are not read. Below KitKat the dimensions are recorded but the layout
     * is left as it is. The cast requires the context to be an Activity.
     */
    private void setFitToFillAspectRatio(MediaPlayer mediaPlayer, int width, int height){
        if(mediaPlayer != null){
            mVideoWidth = mediaPlayer.getVideoWidth();
            mVideoHeight = mediaPlayer.getVideoHeight();

            if(mVideoWidth == 0 || mVideoHeight == 0)
                stopVideo();

            Point screen = new Point();
            final Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                screen.x = dm.widthPixels;
                screen.y = dm.heightPixels;
                // getRealSize overwrites the metrics values with the full display size, including
                // the areas of the system bars.
                display.getRealSize(screen);
                final Integer screenWidth = screen.x;
                final Integer screenHeight = screen.y;
                ViewGroup.LayoutParams layoutParam = mSurfaceView.getLayoutParams();
                try {
                    float videoRatio = (float) (mVideoWidth / mVideoHeight);
                    float screenRatio = (float) (screenWidth / screenHeight);
                    if(mVideoScaleMode == 1) {
                        // In mode 1, portrait or square screens are filled whatever the video
                        // shape.
                        if(screenWidth <= screenHeight){
                            layoutParam.width = screenWidth;
                            layoutParam.height = screenHeight;
                        }
                        else if(screenRatio <= videoRatio){
                            layoutParam.width = screenWidth;
                            layoutParam.height = mVideoHeight * (screenWidth / mVideoWidth);
                        }
                        else{
                            layoutParam.height = screenHeight;
                            layoutParam.width = mVideoWidth * (screenHeight / mVideoHeight);
                        }
                    }
                    else{
                        layoutParam.width = screenWidth;
                        layoutParam.height = screenHeight;
                    }

                    Log.i("NeoX:MediaPlayer", "screen width : " + screenWidth + " height : " + screenHeight);
                    Log.i("NeoX:MediaPlayer", "video play width : " + layoutParam.width + " height : " + layoutParam.height);

                    mSurfaceView.setLayoutParams(layoutParam);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Nonzero only if onVideoSizeChanged already ran; otherwise the player stays prepared but
        // never starts.
        if(mVideoWidth != 0 && mVideoHeight != 0){
            Log.i("NeoX:MediaPlayer", "video width : " + mVideoWidth + " height : " + mVideoHeight);
            mp.start();
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        else{
            Log.i("NeoX:MediaPlayer", "video is invaild , width : " + mVideoWidth + " height : " + mVideoHeight);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        setFitToFillAspectRatio(mp, width, height);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // fullscreen
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    super.setSystemUiVisibility(KITKAT_UI_OPTION);
                }
                super.setSystemUiVisibility(OTHER_UI_OPTION);
            }
        }
    }

    /**
     * A second call only logs, because the field is already null; afterwards getMediaPlayer
     * returns null.
     */
    public void stopVideo(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.i("NeoX:MediaPlayer ", "play video stop");
    }

    public MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("NeoX:MediaPlayer", "surface changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("NeoX:MediaPlayer", "surface creaed start!");
        try {
            // The holder has a valid surface only from this callback on, so playback is started
            // here rather than in the constructor.
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            Log.i("NeoX:MediaPlayer", "surface creaed end!");
            Play(mVideoPath);
        }
        catch(Exception ex){
            ex.printStackTrace();
            Log.i("NeoX:MediaPlayer", "surface create error");
            // Any failure while wiring the player or starting playback releases the player.
            stopVideo();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is not stopped or released when the surface goes away.
        Log.i("NeoX:MediaPlayer", "surface destroyed");
    }
}
