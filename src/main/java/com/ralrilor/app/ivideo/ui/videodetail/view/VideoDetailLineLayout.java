/*
 * Resizes a video player inside a vertical LinearLayout between a small inset window and a
 * full-width expanded layout, driven by vertical drags. dispatchTouchEvent passes each step of
 * finger travel to moveContent, which splits it between the player's width, the player's height
 * and the height of the bottom container. On release the gesture picks a target mode and starts an
 * OverScroller. computeScroll feeds the scroller's frames back into moveContent, then snaps to the
 * exact end layout. Sizes, margins, padding and corner radius all use the min/max fields set in
 * onFinishInflate, and a ScrollObserver hears progress, mode and state changes.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import app.download.task.Analytics;
import player.config.PlayerConfig;
import app.player.base.PlayerConfigManager;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.videodetail.widget.RoundCoverCornerView;

public class VideoDetailLineLayout extends LinearLayout {

    /**
     * Callback for resize progress; mode values passed to it are 0 for the expanded state and 1
     * for the small state.
     */
    public abstract static class ScrollObserver {

        /**
         * Called from moveVideoHeight with the new player size and a 0–100 height progress, and
         * from the non-animated toFullscreen with 100.
         */
        public abstract void onProgressChanged(int width, int height, int progress);

        /**
         * Called by setState only when the stored state actually changes.
         */
        public abstract void onModeChanged(int mode);

        /**
         * Called on every animation frame in computeScroll, with 0 when isFullscreen holds and 1
         * otherwise, so the same value can arrive many times in a row.
         */
        public abstract void onStateChanged(int mode);

        /**
         * Optional hook, empty by default, called from moveVideoWidth with the width progress
         * 0–100.
         */
        public void onSizeChanged(int width, int height, int progress) {
        }

    }

    public VelocityTracker velocityTracker;
    public ImageView playButton;
    public RelativeLayout topContainer;
    public FrameLayout playerContainer;
    public FrameLayout bottomContainer;
    public FrameLayout detailContainer;
    public RoundCoverCornerView coverView;

    /**
     * Set from display metrics at inflation and replaced by setParentSize; the bottom and detail
     * container heights are derived from it minus maxVideoHeight.
     */
    public float screenHeight;
    public float screenWidth;

    /**
     * Size of the small player window, read from dimension resources in onFinishInflate.
     */
    public int minVideoWidth;
    public int minVideoHeight;

    /**
     * Size of the expanded player: the width is the display width, and the height comes from
     * resources or from setVideoHeight.
     */
    public int maxVideoWidth;
    public int maxVideoHeight;

    /**
     * Spans between the min and max sizes, used as divisors when turning a size into a progress
     * value.
     */
    public float heightRange;
    public float widthRange;

    /**
     * Insets of the small window; these and the padding and radius below are scaled by (1 - width
     * progress), so they reach zero at full width.
     */
    public float marginLeft;
    public float marginRight;
    public float marginTop;
    public float marginBottom;
    public float paddingStart;
    public float paddingEnd;
    public float paddingTop;
    public float paddingBottom;
    public float cornerRadius;

    public float downX;
    /**
     * Raw screen Y at ACTION_DOWN; lastY is where the last applied content move ended, so each
     * step is measured from it rather than from the down point.
     */
    public float downY = Float.NaN;
    public float moveY = Float.NaN;
    public float lastY = Float.NaN;

    public OverScroller scroller;
    /**
     * Drag distance, from resources, beyond which a release picks the target mode for its
     * direction without needing a fling.
     */
    public int flingDistanceThreshold;
    public int maxFlingVelocity;
    public int touchSlop;
    /**
     * Set at ACTION_DOWN; false when the layout is expanded and the press lands below the player
     * area.
     */
    public boolean canDrag = false;
    /**
     * Locks the rest of a gesture as horizontal, so no further vertical moves are applied.
     */
    public boolean isHorizontalDrag = false;
    public ScrollObserver observer;
    /**
     * True once a vertical move was applied in this gesture; while it is set, dispatchTouchEvent
     * consumes events itself.
     */
    public boolean isMoveContent;
    /**
     * Used both as extra travel added to animated scrolls and as the drag distance, in pixels,
     * that spans the whole width range in moveVideoWidth.
     */
    public int scrollOffset = 100;
    public boolean isHorizontalIntercept;
    public boolean isVerticalIntercept;
    /**
     * Starts in the small state; in this class only setState writes it, so observers hear each
     * switch once.
     */
    public int state = CURRENT_STATE_MIN;

    private static final int CURRENT_STATE_MAX = 0;
    private static final int CURRENT_STATE_MIN = 1;

    public VideoDetailLineLayout(Context context) {
        super(context);
    }

    public VideoDetailLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置视频容器的大小
     */
    public void setVideoHeight(int height, int width, boolean change) {
        // Takes the new expanded height and rebuilds heightRange and the detail container height
        // from it; the player container gets the new height right away unless it currently sits at
        // its small size.
        this.maxVideoHeight = height;
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        builder.height = width;
        PlayerConfigManager.getInstance().apply(builder);
        this.heightRange = this.maxVideoHeight - minVideoHeight;
        updateDetailHeight();
        if (!isMinimized()) {
            // 更新显示的高度
            ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
            layoutParams.height = height;
            playerContainer.setLayoutParams(layoutParams);
        }
        if (change && isFullscreen()) {
            // 大小变化且当前为全屏模式时展开底部容器
            expandBottomContainer();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views can be found only after inflation has added them; later methods use these
        // fields without null checks, except isFullscreen and isMinimized.
        playerContainer = findViewById(R.id.fl_video_play_container);
        bottomContainer = findViewById(R.id.fl_view_detail_bottom_container);
        detailContainer = findViewById(R.id.fl_view_detail_container);
        topContainer = findViewById(R.id.rl_video_detail_top_container);
        playButton = findViewById(R.id.iv_video_play_play);
        coverView = findViewById(R.id.rccv_video_detail);
        minVideoHeight = (int) getResources().getDimension(R.dimen.video_play_start_height);
        minVideoWidth =  (int) getResources().getDimension(R.dimen.video_play_start_width);
        flingDistanceThreshold = (int) getResources().getDimension(R.dimen.base120dp);
        marginLeft = getResources().getDimension(R.dimen.video_play_container_margin_left);
        marginRight = getResources().getDimension(R.dimen.video_play_container_margin_right);
        marginTop = getResources().getDimension(R.dimen.video_play_container_margin_top);
        marginBottom = getResources().getDimension(R.dimen.video_play_container_margin_bottom);
        paddingStart = getResources().getDimension(R.dimen.video_play_padding_start);
        paddingEnd = getResources().getDimension(R.dimen.video_play_padding_end);
        paddingTop = getResources().getDimension(R.dimen.video_play_padding_top);
        paddingBottom = getResources().getDimension(R.dimen.video_play_padding_bottom);
        cornerRadius = getResources().getDimension(R.dimen.video_play_radius);

        int offset;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        offset = ScreenUtils.getScreenHeight();
        String manufacturer = Build.MANUFACTURER;
        boolean isXiaomi = false;
        if (!TextUtils.isEmpty(manufacturer) && ("XIAOMI".equalsIgnoreCase(manufacturer) || "REDMI".equalsIgnoreCase(manufacturer))) {
            isXiaomi = true;
        }
        if (isXiaomi) {
            //小米或红米, 要判断是否使用全面屏手势
            boolean hasNavigationBar = Analytics.hasNavigationBar(Utils.getApp());
            boolean isHideNavigationBar = Settings.Global.getInt(Utils.getApp().getContentResolver(), "force_fsg_nav_bar", 0) != 0;
            String hideLog = "getScreenHeight: \tisHideNavigationBar\t" + isHideNavigationBar;
            int offsetCurrent = BarUtils.getStatusBarHeight();
            int offsetMoved = BarUtils.getNavBarHeight();
            if (hasNavigationBar) {
                offset += offsetCurrent;
            }
            String heightLog = "getScreenHeight: \tscreenHeight\t" + offset + "\tnavBarHeight\t" + offsetMoved;
            if (!isHideNavigationBar) {
                offset -= offsetMoved;
            }
        }
        screenHeight = offset;
        screenHeight = displayMetrics.heightPixels;
        // The expanded width is the full display width, so at full width the player spans the
        // screen and the width progress reaches 1.
        maxVideoWidth = displayMetrics.widthPixels;
        maxVideoHeight = (int) getResources().getDimension(R.dimen.video_play_end_height);
        // Example: a small height of 300 and an expanded height of 600 give heightRange 300; a
        // small width of 360 on a 1080 display gives widthRange 720.
        heightRange = maxVideoHeight - minVideoHeight;
        widthRange = maxVideoWidth - minVideoWidth;

        scroller = new OverScroller(getContext());
        // One tracker is obtained here and fed every event in dispatchTouchEvent, for fling
        // detection on release.
        velocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        int minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        // Runs last because the detail height depends on both screenHeight and maxVideoHeight,
        // which are set above.
        updateDetailHeight();
    }

    /**
     * 更新底部容器高度
     */
    public final void moveBottomContainer(float disY) {
        // Grows or shrinks the bottom container by disY, clamped between 0 and the space left
        // under an expanded player. Example: screenHeight 2000 and maxVideoHeight 600 allow 1400;
        // a current 1350 plus 80 becomes 1400 and switches the state to expanded.
        int maxContainerHeight = (int) (screenHeight - maxVideoHeight);
        int containerHeight = (int) (bottomContainer.getHeight() + disY);
        if (containerHeight >= maxContainerHeight) {
            containerHeight = maxContainerHeight;
            setState(CURRENT_STATE_MAX);
        }
        if (containerHeight < 0) {
            containerHeight = 0;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
        // Skipping an unchanged height avoids a needless layout request on each step.
        if (layoutParams.height == containerHeight) {
            return;
        }
        layoutParams.height = containerHeight;
        bottomContainer.setLayoutParams(layoutParams);
        String log = " change bottom container recycler view height = " + containerHeight;
    }

    /**
     * Stores the mode and tells the observer; a repeat call with the same value does nothing, and
     * with no observer the value is still stored.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case CURRENT_STATE_MAX:
                if (observer == null) {
                    return;
                }
                observer.onModeChanged(CURRENT_STATE_MAX);
                break;
            case CURRENT_STATE_MIN:
                if (observer == null) {
                    return;
                }
                observer.onModeChanged(CURRENT_STATE_MIN);
                break;
        }
    }

    /**
     * Only a height change recomputes the detail container; the new width is stored, but
     * maxVideoWidth and widthRange keep their values from inflation.
     */
    public void setParentSize(int width, int height) {
        if (screenWidth != width) {
            screenWidth = width;
        }
        if (screenHeight != height) {
            screenHeight = height;
            updateDetailHeight();
        }
    }

    /**
     * With anim, starts a scroll whose Y runs from the current layout height toward the screen
     * height, which computeScroll turns into growth; without anim, it sets the expanded layout
     * directly.
     */
    public void toFullscreen(boolean anim) {
        if (anim) {
            if (scroller != null) {
                int targetScrollY;
                // 宽度未铺满时多滚动一段偏移
                if (playerContainer.getWidth() < maxVideoWidth) {
                    // Adds scrollOffset of travel while the player is narrower than the display,
                    // leaving room for the width-growth stage in moveContent.
                    targetScrollY = (int) ((screenHeight - getHeight()) + scrollOffset);
                } else {
                    // 滚动视频至全屏
                    targetScrollY = (int) (screenHeight - getHeight());
                }
                // The duration in ms is a third of the distance: a 900 px scroll takes 300 ms.
                int duration = Math.abs(targetScrollY) / 3;
                scroller.startScroll(0, getHeight(), 0, targetScrollY, duration);
                postInvalidate();
            }
        } else {
            // Non-animated path: the player is set to the expanded size, margins, padding and
            // radius become zero, and the bottom container fills the rest. computeScroll calls
            // this at the end of an animation to snap to exact values.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = maxVideoHeight;
            layoutParams.width = maxVideoWidth;
            playerContainer.setLayoutParams(layoutParams);
            playerContainer.getChildAt(0).requestLayout();
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            layoutParams2.topMargin = 0;
            layoutParams2.leftMargin = 0;
            layoutParams2.rightMargin = 0;
            layoutParams2.bottomMargin = 0;
            topContainer.setLayoutParams(layoutParams2);
            playerContainer.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
            layoutParams3.height = (int) (screenHeight - maxVideoHeight);
            bottomContainer.setLayoutParams(layoutParams3);
            setState(CURRENT_STATE_MAX);
            coverView.setRadius(0);
            // The observer is used here without a null check, so one must be set before a
            // non-animated call or before an expanding animation ends.
            observer.onProgressChanged(maxVideoWidth, maxVideoHeight, 100);
        }
    }

    /**
     * Compares the measured heights from the last layout pass, so right after a size change this
     * can read false until layout runs again.
     */
    public boolean isFullscreen() {
        if (playerContainer != null && playerContainer.getHeight() == maxVideoHeight) {
            if (detailContainer != null && detailContainer.getHeight() == screenHeight - maxVideoHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * The detail container's params are cast to FrameLayout.LayoutParams; its height is always the
     * screen height less the expanded player height.
     */
    public final void updateDetailHeight() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) detailContainer.getLayoutParams();
        layoutParams.height = (int) (screenHeight - (float) maxVideoHeight);
        detailContainer.setLayoutParams(layoutParams);
    }

    /**
     * Changes the player height by disY, rounding up and clamping to [minVideoHeight,
     * maxVideoHeight], then reports progress. Example: with min 300 and max 600, a height of 420
     * plus 30 gives 450 and a percent of (450 - 300) * 100 / 300 = 50.
     */
    public final void moveVideoHeight(float disY) {
        int containerHeight = (int) Math.ceil(playerContainer.getHeight() + disY);
        if (containerHeight > maxVideoHeight) {
            containerHeight = maxVideoHeight;
        }
        if (containerHeight < minVideoHeight) {
            containerHeight = minVideoHeight;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        if (layoutParams.height == containerHeight) {
            return;
        }
        layoutParams.height = containerHeight;
        playerContainer.setLayoutParams(layoutParams);
        // The player's first child is asked to lay out again so it follows the new container
        // height; the container must have at least one child.
        playerContainer.getChildAt(0).requestLayout();
        String log = " change video player height ... = " + containerHeight;
        int percent = (int) ((containerHeight - minVideoHeight) * 100 / heightRange);
        if (observer != null) {
            observer.onProgressChanged(playerContainer.getWidth(), containerHeight, percent);
        }
    }

    /**
     * Mirror of toFullscreen: the animated scroll's final Y is minVideoHeight - scrollOffset, and
     * when that is under half the screen height, computeScroll snaps to the small layout.
     */
    public void toIndicateMode(boolean anim) {
        if (anim) {
            if (scroller != null) {
                // The distance is negative, so Y drops below the current height, each frame's gap
                // is positive, and moveContent shrinks the content.
                int targetScrollY = minVideoHeight - getHeight() - scrollOffset;
                int duration = Math.abs(targetScrollY) / 3;
                scroller.startScroll(0, getHeight(), 0, targetScrollY, duration);
                postInvalidate();
            }
        } else {
            // Non-animated path: restores the small size, the full margins, padding and radius,
            // and collapses the bottom container to 0.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            layoutParams.height = minVideoHeight;
            layoutParams.width = minVideoWidth;
            playerContainer.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            layoutParams2.topMargin = (int) marginTop;
            layoutParams2.leftMargin = (int) marginLeft;
            layoutParams2.rightMargin = (int) marginRight;
            layoutParams2.bottomMargin = (int) marginBottom;
            topContainer.setLayoutParams(layoutParams2);
            playerContainer.setPadding((int) paddingStart, (int) paddingTop, (int) paddingEnd, (int) paddingBottom);
            coverView.setRadius((int) cornerRadius);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
            layoutParams3.height = 0;
            bottomContainer.setLayoutParams(layoutParams3);
            setState(CURRENT_STATE_MIN);
        }
    }

    /**
     * Whether a layout pass has given the view its size yet.
     */
    public boolean isMeasured() {
        return isLaidOut();
    }

    /**
     * Both dimensions must be at their small values; a player at the small height but wider does
     * not count as minimized.
     */
    public boolean isMinimized() {
        return playerContainer != null && playerContainer.getHeight() == minVideoHeight && playerContainer.getWidth() == minVideoWidth;
    }

    /**
     * Returns the expanded size, not the current one.
     */
    public int getContainerHeight() {
        return maxVideoHeight;
    }

    public int getContainerWidth() {
        return maxVideoWidth;
    }

    /**
     * 缩放当前容器
     */
    public final void moveVideoWidth(float zoomInY) {
        // Converts drag distance to a width change of zoomInY / scrollOffset of widthRange.
        // Example: widthRange 720 and zoomInY 10 add 72 px; a width of 720 then gives a progress
        // of (720 - 360) / 720 = 0.5, halving margins, padding and radius.
        float moveWidth = (zoomInY / scrollOffset * widthRange) + playerContainer.getWidth();
        int containerWidth = (int) moveWidth;
        if (containerWidth >= maxVideoWidth) containerWidth = maxVideoWidth;
        // Reaching the small width both clamps the width and switches the state to small during a
        // drag.
        if (containerWidth <= minVideoWidth) {
            containerWidth = minVideoWidth;
            setState(CURRENT_STATE_MIN);
        }
        new StringBuilder(" change video player width = ").append(containerWidth);
        // A fraction from 0 to 1, unlike the 0–100 integer in moveVideoHeight.
        float percent = (containerWidth - minVideoWidth) / widthRange;
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        if (containerLayoutParams.width != containerWidth) {
            containerLayoutParams.width = containerWidth;
            playerContainer.setLayoutParams(containerLayoutParams);
        }
        // 按缩放比例更新 top 容器的外边距
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams2.topMargin = (int) (marginTop * (1 - percent));
        layoutParams2.leftMargin = (int) (marginLeft * (1 - percent));
        layoutParams2.rightMargin = (int) (marginRight * (1 - percent));
        layoutParams2.bottomMargin = (int) (marginBottom * (1 - percent));
        topContainer.setLayoutParams(layoutParams2);
        // 按缩放比例更新 player container 的 padding
        int paddingStartLast = (int) (paddingStart * (1 - percent));
        int paddingEndLast = (int) (paddingEnd * (1 - percent));
        int paddingTopLast = (int) (paddingTop * (1 - percent));
        int paddingBottomLast = (int) (paddingBottom * (1 - percent));
        playerContainer.setPadding(paddingStartLast, paddingTopLast, paddingEndLast, paddingBottomLast);
        coverView.setRadius((int) (cornerRadius * (1 - percent)));
        // 同步变化状态
        if (observer != null) {
            // Reports the player's current measured height, which this method does not change.
            observer.onSizeChanged(containerWidth, playerContainer.getHeight(), (int) (percent * 100));
        }
    }

    /**
     * On each frame the scroller's Y stands for the height the layout should reach; the gap from
     * getHeight() goes to moveContent, negative to grow and positive to shrink.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            int moveY = scroller.getCurrY();
            moveContent(getHeight() - moveY);
            postInvalidate();
            // moveContent moves in clamped steps, so at the end the layout is checked against the
            // exact target values and snapped if any differ. A final Y above half the screen
            // height means expanded; anything else means small.
            if (scroller.isFinished()) {
                if (scroller.getFinalY() > (screenHeight / 2)) {
                    //全屏位置
                    if (playerContainer.getHeight() != maxVideoHeight || bottomContainer.getHeight() != (screenHeight - maxVideoHeight)) {
                        toFullscreen(false);
                    }
                } else {
                    //缩小位置
                    if (playerContainer.getWidth() != minVideoWidth || playerContainer.getHeight() != minVideoHeight || bottomContainer.getHeight() != 0) {
                        toIndicateMode(false);
                    }
                }
            }
            // Runs on every frame while the scroller is active, not only on the last one.
            if (observer != null) {
                observer.onStateChanged(isFullscreen() ? CURRENT_STATE_MAX : CURRENT_STATE_MIN);
            }
        }
    }

    /**
     * Lets this layout wrap its content and the bottom container fill it. The parent must give
     * this view margin-capable params, because they are cast to MarginLayoutParams.
     */
    public void expandBottomContainer() {
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
        margin.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        margin.bottomMargin = 0;
        setLayoutParams(margin);
        ViewGroup.LayoutParams containerLayoutParams = bottomContainer.getLayoutParams();
        containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomContainer.setLayoutParams(containerLayoutParams);
    }

    /**
     * 根据纵向位移调整播放器及底部容器的大小
     */
    public final void moveContent(float disY) {
        String log = "moveContent: \tdisY\t" + disY;
        // disY is finger travel since the last applied move: negative (upward) grows the player
        // and positive (downward) shrinks it. Each branch negates it, so the helpers treat
        // positive as growth.
        if (disY < 0) {
            if (playerContainer.getWidth() < maxVideoWidth) {
                //1. 先恢复宽度
                disY = -disY;
                moveBottomContainer(disY);
                moveVideoWidth(disY);
            } else if (playerContainer.getHeight() < maxVideoHeight) {
                //2. 再恢复高度
                disY = -disY;
                // Half the step goes to the player height and half to the bottom container, so the
                // layout grows by the full step; a step of 40 adds 20 to each.
                float minDisY = disY / 2;
                moveVideoHeight(disY - minDisY);
                moveBottomContainer(minDisY);
            } else if (playerContainer.getHeight() >= maxVideoHeight) {
                //3. 仅移动底部容器
                disY = -disY;
                moveBottomContainer(disY);
            }
        } else {
            // Shrinking runs in reverse order: height first, then the bottom container until it is
            // no taller than the small player height, then width.
            if (playerContainer.getHeight() > minVideoHeight) {
                disY = -disY;
                float minDisY = disY / 2;
                moveVideoHeight(disY - minDisY);
                moveBottomContainer(minDisY);
            } else {
                if (bottomContainer.getHeight() > minVideoHeight) {
                    disY = -disY;
                    moveBottomContainer(disY);
                } else {
                    disY = -disY;
                    // Width and the bottom container shrink together; moveVideoWidth switches to
                    // the small state once the width hits its minimum.
                    moveVideoWidth(disY);
                    moveBottomContainer(disY);
                }
            }
        }
    }

    /**
     * Runs before children see events, so drags are handled here even over child views; returning
     * true while content moves keeps those events from children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        boolean isVelocity = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isHorizontalIntercept = false;
                isVerticalIntercept = false;
                isHorizontalDrag = false;
                isMoveContent = false;
                // Raw screen coordinates keep positions stable while this view itself resizes.
                lastY = downY = ev.getRawY();
                downX = ev.getRawX();
                // 全屏时仅在播放器区域内按下才可拖动
                if (isFullscreen()) {
                    int[] locations = new int[2];
                    playerContainer.getLocationOnScreen(locations);
                    // The press counts as inside the player when it is above the player's screen
                    // top plus the expanded height.
                    if (downY < locations[1] + maxVideoHeight) {
                        canDrag = true;
                    } else {
                        canDrag = false;
                    }
                } else {
                    canDrag = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag && !isHorizontalDrag) {
                    moveY = ev.getRawY();
                    boolean isMoveX = false;
                    float disY = moveY - downY;
                    float disX = ev.getRawX() - downX;
                    float absX = Math.abs(disX);
                    float absY = Math.abs(disY);

                    // A gesture becomes horizontal only before any vertical move, once horizontal
                    // travel passes the slop and is more than twice the vertical travel. For
                    // example, 30 px across with 10 px down qualifies, but 30 across with 20 down
                    // does not.
                    if (absX > touchSlop && absX * 0.5F > absY && !isMoveContent) {
                        isMoveX = true;
                    }
                    if (isMoveX){
                        isHorizontalDrag = true;
                        break;
                    }
                    // Moves are applied only in steps larger than touchSlop measured from lastY.
                    // With a slop of 8, travel of 5 is held back, then applied all at once when it
                    // reaches 9 or more.
                    float moveDis = moveY - lastY;
                    if (Math.abs(moveDis) > touchSlop) {
                        moveContent(moveDis);
                        String log = "dispatchTouchEvent: \tdiffY\t" + moveDis;
                        isMoveContent = true;
                        lastY = moveY;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isMoveContent = false;
                if (canDrag) {
                    if (isHorizontalDrag) {
                        // A horizontal gesture snaps by the layout's current height: taller than
                        // the space under an expanded player means expand, otherwise shrink.
                        float currentHeight = getHeight();
                        if (currentHeight > (screenHeight - maxVideoHeight)) {
                            toFullscreen(true);
                        } else {
                            toIndicateMode(true);
                        }
                    } else {
                        float upY = ev.getRawY();
                        //判断是否需要快速滑动
                        float disY = upY - downY;
                        // Velocity is in px per second, capped at maxFlingVelocity; a fling is
                        // anything above a third of that cap, for example above 8000 when the cap
                        // is 24000.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityY = velocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > (maxFlingVelocity / 3)) {
                            isVelocity = true;
                        }
                        //定位到当前播放组件的目标大小
                        if (disY > 0) {
                            if (Math.abs(disY) > flingDistanceThreshold || isVelocity) {//下滑,关闭到小视窗
                                toIndicateMode(true);
                            } else {
                                // A short downward drag that both starts and ends below the line
                                // at screenHeight - minVideoHeight - marginBottom still shrinks;
                                // other short downward drags re-expand.
                                if (upY > (screenHeight - minVideoHeight - marginBottom) && downY > (screenHeight - minVideoHeight - marginBottom)) {
                                    toIndicateMode(true);
                                } else {
                                    toFullscreen(true);
                                }
                            }
                        } else {//上拉
                            // Zero vertical travel also lands here; an already expanded layout
                            // stays expanded on any upward or zero release.
                            if (Math.abs(disY) > flingDistanceThreshold || isVelocity || isFullscreen()) {//上滑,打开到全屏
                                toFullscreen(true);
                            } else {
                                toIndicateMode(true);
                            }
                        }
                    }
                }
                break;
        }
        // onInterceptTouchEvent is called here on every event, so its direction flags and its
        // tap-to-expand branch run whether or not the framework also calls it.
        new StringBuilder("dispatchTouchEvent: \tisHorizontalDrag\t").append(isHorizontalDrag).append("\tisMoveContent\t").append(isMoveContent).append("\tonInterceptTouchEvent\t").append(onInterceptTouchEvent(ev)).toString();
        // isMoveContent is cleared on UP and CANCEL above, so those events always reach super.
        if (isMoveContent) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides whether to take the gesture from children; once a drag is allowed, it intercepts if
     * the gesture is locked as vertical or content has already moved.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Within the slop on both axes, the gesture may still be a tap, so the default
                // decision is kept.
                if (Math.abs(ev.getRawY() - downY) < touchSlop && Math.abs(ev.getRawX() - downX) < touchSlop) {
                    return super.onInterceptTouchEvent(ev);
                }
                // 判断拖动方向
                float xOffset = Math.abs(ev.getRawY() - downY);
                if ((xOffset) < Math.abs(ev.getRawX() - downX) && !isVerticalIntercept) {
                    isHorizontalIntercept = true;
                } else if ((xOffset) >= Math.abs(ev.getRawX() - downX) && !isHorizontalIntercept) {
                    isVerticalIntercept = true;
                }
            // ACTION_MOVE has no break and falls through into these checks; since it is already
            // past the slop, it skips the tap branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(ev.getRawY() - downY) < touchSlop && Math.abs(ev.getRawX() - downX) < touchSlop) {
                    int[] locations = new int[2];
                    playButton.getLocationOnScreen(locations);
                    if (!isFullscreen()) {
                        // A tap left of the play button's screen X, while not expanded, expands
                        // the layout and consumes the event.
                        if (ev.getRawX() < locations[0]) {//点击播放按钮左侧区域,切换到全屏
                            toFullscreen(true);
                            return true;
                        }
                    }
                    return super.onInterceptTouchEvent(ev);
                } else if (Math.abs(ev.getRawY() - downY) < Math.abs(ev.getRawX() - downX) && !isVerticalIntercept) {
                    isHorizontalIntercept = true;
                    return super.onInterceptTouchEvent(ev);
                }
                break;
        }
        // Intercepts only when dragging is allowed and the gesture is vertical or content has
        // already moved.
        if (canDrag && (isVerticalIntercept || isMoveContent)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Claims ACTION_DOWN so that, when no child takes the press, later events of the gesture are
     * delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Replaces any earlier observer; it must be set before the first non-animated or animated
     * expand completes.
     */
    public void setObserver(ScrollObserver observer) {
        this.observer = observer;
    }
}
