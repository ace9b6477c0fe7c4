/*
 * A tappable overlay whose look and click action follow a numeric state. In 201 it shows the error
 * image and a click asks the listener to retry. In 202 it shows the play image when showPlayBtn is
 * set, and a click asks the listener to play. In 203 it shows the animated loading bar. Child
 * views are looked up in onFinishInflate, so the view must come from a layout holding those ids
 * before refreshState is called.
 */
package com.ralrilor.common.videoplayer.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.media.util.DefaultOptions;
import com.ifun.download.video.R;

public class PlayerStateBtn extends FrameLayout implements View.OnClickListener {
    public static final String TAG = PlayerStateBtn.class.getSimpleName();
    /**
     * -1 means no state has been applied yet, so clicks do nothing until refreshState sets 201 or
     * 202.
     */
    public int currentState = -1;
    public ImageView playCenterImage;
    public ImageView errorImageView;
    public ProgressBar loadingBar;

    public PlayerStateBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerStateBtn(Context context) {
        this(context, null);
    }

    public StateClickListener listener;
    public boolean showPlayBtn = true;

    public PlayerStateBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        errorImageView = findViewById(R.id.noxplayer_iv_video_play_error);
        playCenterImage = findViewById(R.id.noxplayer_iv_video_play_center);
        loadingBar = findViewById(R.id.nox_play_loading);
        // The loading animation is attached here only on API 21 and later; state 203 sets it again
        // on every version.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            loadingBar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_loading));
        }
        // The whole view is the click target, and onClick routes by currentState.
        setOnClickListener(this);
    }

    public boolean isShowPlayBtn() {
        return showPlayBtn;
    }

    public void setShowPlayBtn(boolean showPlayBtn) {
        // The play image is not updated here: the new value applies at the next change into 202,
        // while onClick checks it at once.
        this.showPlayBtn = showPlayBtn;
    }

    public void setListener(StateClickListener listener) {
        this.listener = listener;
    }

    public boolean isNotLoading() {
        // True for every state except 203, including the initial -1.
        return currentState != 203;
    }

    public void refreshState(int state) {
        new StringBuilder().append("refreshState: \tstate\t").append(state);
        // Repeating the current state does nothing, so the visibility changes below run once per
        // transition.
        if (currentState != state) {
            currentState = state;
            switch (currentState) {
                case 201:
                    errorImageView.setVisibility(VISIBLE);
                    playCenterImage.setVisibility(GONE);
                    // Stops the loading animation along with hiding the bar.
                    loadingBar.clearAnimation();
                    loadingBar.setVisibility(GONE);
                    break;
                case 202:
                    errorImageView.setVisibility(GONE);
                    playCenterImage.setVisibility(isShowPlayBtn() ? VISIBLE : GONE);
                    loadingBar.clearAnimation();
                    loadingBar.setVisibility(GONE);
                    break;
                case 203:
                    errorImageView.setVisibility(GONE);
                    playCenterImage.setVisibility(GONE);
                    loadingBar.setVisibility(VISIBLE);
                    // The animation is loaded from DefaultOptions.application, not the view's context,
                    // so that field has to be set before loading is first shown.
                    loadingBar.setAnimation(AnimationUtils.loadAnimation(DefaultOptions.application, R.anim.progress_loading));
                    break;
                default:
                    break;
            }
        }
    }

    public void reset() {

    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean getPlayBtnSelect() {
        // Safe before inflation finishes, when it reports false.
        if (playCenterImage != null) {
            return playCenterImage.isSelected();
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (currentState) {
            case 201:
                if (listener != null) {
                    listener.onRetryClick();
                }
                break;
            case 202:
                if (isShowPlayBtn() && listener != null) {
                    listener.onPlayClick();
                }
                break;
            default:
                break;
        }
    }

    public void setPlayBtnSelect(boolean selected) {
        if (playCenterImage != null) {
            playCenterImage.setSelected(selected);
        }
    }

    public interface StateClickListener {
        void onRetryClick();
        void onPlayClick();
    }
}
