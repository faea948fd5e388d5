// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a video view with a title, a back and a fullscreen button and
// a start button, playing its URL with the platform's MediaPlayer. Fullscreen is this same view taking the screen.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final SurfaceView surface;
    private final TextView titleView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView startButton;
    private VideoAllCallBack callBack;
    private MediaPlayer player;
    private String url;
    private String title;
    private boolean fullscreen;
    private ViewGroup listParent;
    private int listIndex;
    private ViewGroup.LayoutParams listParams;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(v -> startPlayLogic());
        backButton.setOnClickListener(v -> {
            if (fullscreen) {
                quitFullscreen();
            }
        });
    }

    /** Sets what this player plays. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        titleView.setText(title);
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    /** The player on screen: this one, in the list or in fullscreen. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        GSYVideoManager.instance().setCurrent(this);
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), android.net.Uri.parse(url));
        } catch (java.io.IOException e) {
            release();
            return;
        }
        SurfaceHolder holder = surface.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            player.setDisplay(holder);
        }
        player.setOnPreparedListener(mp -> {
            applyMute(GSYVideoManager.instance().isNeedMute());
            mp.start();
            startButton.setVisibility(GONE);
            if (callBack != null) {
                callBack.onPrepared(url, title, this);
            }
        });
        player.setOnCompletionListener(mp -> {
            startButton.setVisibility(VISIBLE);
            if (callBack != null) {
                callBack.onAutoComplete(url, title, this);
            }
        });
        player.prepareAsync();
    }

    public void applyMute(boolean mute) {
        if (player != null) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void onVideoPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void onVideoResume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            startButton.setVisibility(VISIBLE);
        }
    }

    /** Moves this player over the whole window; back leaves fullscreen again. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activity(context);
        if (fullscreen || activity == null) {
            return this;
        }
        listParent = (ViewGroup) getParent();
        listParams = getLayoutParams();
        if (listParent != null) {
            listIndex = listParent.indexOfChild(this);
            listParent.removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreen = true;
        if (callBack != null) {
            callBack.onEnterFullscreen(url, title, this);
        }
        return this;
    }

    private void quitFullscreen() {
        ViewGroup decor = (ViewGroup) getParent();
        if (decor != null) {
            decor.removeView(this);
        }
        if (listParent != null) {
            listParent.addView(this, listIndex, listParams);
        }
        fullscreen = false;
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
