/*
 * Turns vertical finger drags into a two-stage resize of a video player, between a small inset
 * card and a full-width detail layout with a panel below it. dispatchTouchEvent tracks each
 * gesture and passes finger deltas to scrollBy. scrollBy uses the player's current width and
 * height to choose between applyScrollProgress (width, start-to-middle height, margins, padding,
 * corner radius), resizePlayContainer (middle-to-end height) and resizeBottomContainer (the panel
 * below). On release, animateState or animateToStart starts an OverScroller; computeScroll turns
 * its position into more scrollBy steps, then snaps to the exact end or start sizes.
 * initializeData, run from onFinishInflate, must fill in every size before the first touch
 * arrives.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.videodetail.widget.RoundCoverCornerView;

public class VideoDetailLineLayout2 extends LinearLayout {
    public FrameLayout playContainer;
    public FrameLayout bottomContainer;
    public FrameLayout detailContainer;
    public RelativeLayout topContainer;
    public ImageView playButton;
    public RoundCoverCornerView coverView;

    public int startHeight;            /**开始播放时的大小**/
    public int startWidth;

    public int endHeight;              /**动画终点的大小**/
    public int middleHeight;           /**第二阶段高度**/
    public int maxWidth;
    /**
     * How far, in pixels, the finger must travel between down and up for a release to count as a
     * deliberate drag rather than a nudge. It is read from a 120dp dimension.
     */
    public int dragThreshold;

    public int collapseRange;           /**播放窗口 初始高度(start)---->中间阶段高度(middle)**/
    public int middleScrollDistance;     /**播放窗口中间阶段高度(middle)---->监视阶段终点高度(END) **/
    /**
     * Ends up as endHeight plus 100dp. resizePlayContainer divides it by middleScrollDistance to
     * scale finger movement into height change.
     */
    public float expandDistance;

    /**
     * The horizontal growth available to the player: screenWidth minus startWidth.
     * applyScrollProgress maps collapseRange pixels of drag onto this whole range.
     */
    public float widthRange;
    /**
     * Equals collapseRange once initialized, so during the first stage applyScrollProgress changes
     * the player height by one pixel per pixel of drag.
     */
    public float heightRange;
    public int screenWidth;

    public float screenHeight;
    public float paddingStart;
    public float paddingEnd;
    public float paddingTop;
    public float paddingBottom;
    public float marginTop;
    public float marginLeft;
    public float marginRight;
    public float marginBottom;
    public float cornerRadius;

    public int maxFlingVelocity;
    public int touchSlop;
    public VelocityTracker velocityTracker;

    public float downX;
    /**
     * NaN until the first ACTION_DOWN stores the raw screen Y where the gesture started. The
     * release and intercept logic measure total vertical travel from this point.
     */
    public float downY = Float.NaN;
    public float currentY = Float.NaN;
    public float lastDragY = Float.NaN;           //上一次的的Y轴位置

    public OverScroller scroller;
    public int displayState = 1;     //1: 列表状态, 0: 详情状态

    public boolean touchInRegion = false;  //按下的位置是否在限定的区域内
    /**
     * Set once a move is judged mostly sideways. For the rest of that gesture vertical moves are
     * ignored, and release settles to whichever state the layout height is nearer.
     */
    public boolean horizontalSwipe = false;

    public abstract static class ScrollObserver{

    }


    public VideoDetailLineLayout2(Context context) {
        super(context);
    }

    public VideoDetailLineLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailLineLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views by id, then computes the sizes. The lookups must come first because
     * initializeData writes the detail container's layout params.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        playContainer = (FrameLayout) findViewById(R.id.fl_video_play_container);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_view_detail_bottom_container);
        detailContainer = (FrameLayout) findViewById(R.id.fl_view_detail_container);
        topContainer = (RelativeLayout) findViewById(R.id.rl_video_detail_top_container);
        playButton = (ImageView) findViewById(R.id.iv_video_play_play);
        coverView = (RoundCoverCornerView) findViewById(R.id.rccv_video_detail);

        //初始化 各项大小数据
        initializeData();

    }

    /**
     * Reads all sizes from dimension resources and the display metrics. For example, with
     * startHeight 200, middleHeight is 300 and collapseRange is 100, so the first stage spans 100
     * px of drag.
     */
    private void initializeData() {
        startHeight = (int) getResources().getDimension(R.dimen.video_play_start_height);
        startWidth = (int) getResources().getDimension(R.dimen.video_play_start_width);
        dragThreshold = (int)getResources().getDimension(R.dimen.base120dp);

        marginLeft = getResources().getDimension(R.dimen.video_play_container_margin_left);
        marginRight = getResources().getDimension(R.dimen.video_play_container_margin_right);
        marginTop = getResources().getDimension(R.dimen.video_play_container_margin_top);
        marginBottom = getResources().getDimension(R.dimen.video_play_container_margin_bottom);

        paddingStart = getResources().getDimension(R.dimen.video_play_padding_start);
        paddingEnd = getResources().getDimension(R.dimen.video_play_padding_end);
        paddingTop = getResources().getDimension(R.dimen.video_play_padding_top);
        paddingBottom = getResources().getDimension(R.dimen.video_play_padding_bottom);
        cornerRadius = getResources().getDimension(R.dimen.video_play_radius);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        endHeight = (int) getResources().getDimension(R.dimen.video_play_end_height);
        maxWidth = screenWidth;
        middleHeight = (int)(startHeight * 1.5F);
        collapseRange = middleHeight - startHeight;

        // The vertical room left for the second stage. For example, 2000 screen - 100 nav bar -
        // 600 endHeight - 40 bottom margin - 300 middleHeight = 960. It uses ScreenUtils rather
        // than the DisplayMetrics height read above.
        middleScrollDistance = (int)(ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight() - endHeight - marginBottom - middleHeight);
        new StringBuilder().append("initializeData: \tVERTICAL_SCROLL_DISTANCE_MIDDLE_END\t").append(middleScrollDistance)
                .append("\tNavBar\t").append((BarUtils.isNavBarVisible((Activity) getContext()) ? BarUtils.getNavBarHeight() : 0))
                .append("\tEND_VIDEO_HEIGHT\t").append(endHeight)
                .append("\tVIDEO_PLAY_CONTAINER_MARGIN_BOTTOM\t").append(marginBottom)
                .append("\tMIDDLE_VIDEO_HEIGHT\t").append(middleHeight)
                .toString();

        String contextLog = "initializeData: \tcontext\t" + getContext();

        //heightRange 此时仍为 0
        expandDistance = (endHeight - heightRange + Utils.getApp().getResources().getDimension(R.dimen.base100dp));
        widthRange = screenWidth - startWidth;

        heightRange = middleHeight - startHeight;
        scroller = new OverScroller(getContext());
        // One tracker is obtained here and reused for every gesture in dispatchTouchEvent.
        velocityTracker = VelocityTracker.obtain();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        int minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();


        //设置详情页的容器大小
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) detailContainer.getLayoutParams();
        // The detail panel gets the screen height left below the full-size player.
        // resizeBottomContainer and isEndState use the same value as the bottom container's
        // maximum.
        fl.height = (int)(screenHeight - endHeight);
        detailContainer.setLayoutParams(fl);
    }


    /**
     * Grows the panel under the player by the given pixels (or shrinks it when direction is
     * negative), clamped to 0..screenHeight - endHeight. For example, with a max of 1400, a height
     * of 1390 and direction 25, the result is capped at 1400. Layout params are reassigned only
     * when the height actually changes.
     */
    public final void resizeBottomContainer(float direction){
        int maxHeight = (int)(screenHeight - endHeight);
        int minHeight = 0;

        int bottomHeight = bottomContainer.getHeight();

        bottomHeight +=direction;

        if (bottomHeight >= maxHeight)
            bottomHeight = maxHeight;

        if (bottomHeight < minHeight)
            bottomHeight = minHeight;

        LayoutParams ll = (LayoutParams) bottomContainer.getLayoutParams();
        if (ll.height == bottomHeight)
            return;
        ll.height = bottomHeight;
        bottomContainer.setLayoutParams(ll);
    }


    /**
     * Changes the second-stage height between middleHeight and endHeight. The step is direction
     * times expandDistance / middleScrollDistance times (endHeight - middleHeight) / endHeight /
     * 2. With endHeight 600, middleHeight 300, expandDistance 900 and middleScrollDistance 900, a
     * 40 px drag gives 40 * 1 * 0.25 = 10 px. Going past endHeight clamps the height and switches
     * to the detail state; dropping below middleHeight clamps to middleHeight.
     */
    public final void resizePlayContainer(float direction,boolean isIncrease) {
        float currentHeight;
        float targetHeight;
        // Both branches use the same formula; isIncrease only chooses whether the result is
        // rounded up or down.
        if(isIncrease){

            currentHeight = playContainer.getHeight();
            targetHeight = (float)((direction * (expandDistance / middleScrollDistance)) *
                    ((float)(endHeight - middleHeight) / (float)endHeight / 2) + currentHeight);

            // Rounding away from the current height means a fractional step is not lost. A 0.25 px
            // step on a 300 px player still moves it to 301, or to 299 in the floor branch.
            targetHeight = (float)Math.ceil(targetHeight);
            if ((int)targetHeight > endHeight) {
                setState(0);
                targetHeight = endHeight;
            }

        }else{
            currentHeight = playContainer.getHeight();
            targetHeight = (float)( (direction * (expandDistance/ (float)middleScrollDistance)) *
                    ((float)(endHeight - middleHeight) / (float)endHeight / 2) + currentHeight);

            targetHeight = (float)Math.floor(targetHeight);
            if ((int)targetHeight > endHeight) {
                setState(0);
                targetHeight = endHeight;
            }
        }
        if ((int)targetHeight < middleHeight) {
            targetHeight = middleHeight;
        }

        LayoutParams ll = (LayoutParams) playContainer.getLayoutParams();
        if (ll.height == (int)targetHeight)
            return;

        ll.height = (int)targetHeight;
        playContainer.setLayoutParams(ll);
    }


    public final void setState(int state){
        if (displayState == state)
            return;
        displayState = state;
    }

    /**
     * 展开到详情状态, animate 为 true 时以滚动动画过渡
     */
    public void animateState(boolean animate){
        if (animate){
            if(scroller != null){
                int dy;
                // The scroller runs over a virtual Y that starts at the layout's current height.
                // computeScroll passes getHeight() minus that Y to scrollBy, so a positive dy here
                // becomes upward, expanding steps. While the player is still narrower than the
                // screen, the distance also includes both stage ranges.
                if (playContainer.getWidth() < maxWidth)
                    dy = (int) (screenHeight - getHeight() + collapseRange + middleScrollDistance);
                else
                    dy = (int) (screenHeight - getHeight());
                // The duration is one millisecond per three pixels; for example, a dy of 1200
                // takes 400 ms.
                final int diff = Math.abs(dy) / 3;
                scroller.startScroll(0, getHeight(), 0, dy,
                        diff);
                postInvalidate();
            }
        }else {
            // Writes the final detail layout directly: a full-width player at endHeight with no
            // margins or padding, and the bottom panel filling the rest. computeScroll also snaps
            // to this layout when an animation ends past mid-screen.
            LayoutParams ll = (LayoutParams) playContainer.getLayoutParams();


            ll.height = endHeight;
            ll.width = screenWidth;
            playContainer.setLayoutParams(ll);

            LayoutParams y = (LayoutParams) topContainer.getLayoutParams();
            y.topMargin = 0;
            y.leftMargin = 0;
            y.rightMargin = 0;
            y.bottomMargin = 0;
            topContainer.setLayoutParams(y);
            playContainer.setPadding(0,0,0,0);
            LayoutParams fl = (LayoutParams) bottomContainer.getLayoutParams();
            fl.height = (int) (screenHeight - endHeight);
            bottomContainer.setLayoutParams(fl);
            setState(0);
        }

    }


    /**
     * True only when both the player and the bottom panel are laid out at their detail-state
     * sizes. It reads heights from the last layout pass, so layout params set since then are not
     * reflected yet.
     */
    public boolean isEndState(){
        if (playContainer != null && playContainer.getHeight() == endHeight
                && bottomContainer != null && bottomContainer.getHeight() == (screenHeight - endHeight))
            return true;
        return false;

    }

    public void setObserver(ScrollObserver listener){

    }

    /**
     * Handles the first stage by spreading px of drag over collapseRange, changing width and
     * height by px/collapseRange of widthRange and heightRange. For example, with collapseRange
     * 100 and widthRange 800, a px of 10 adds 80 px of width and 10 px of height. Width and height
     * are clamped separately, and reaching startWidth switches to the list state.
     */
    public final void applyScrollProgress(float px){
        int width = (int)(px / collapseRange * widthRange + playContainer.getWidth());
        int height = (int)(px / collapseRange * heightRange + playContainer.getHeight());

        if (height >= middleHeight)
            height = middleHeight;
        if (height <= this.startHeight)
            height = this.startHeight;
        if (width >= maxWidth)
            width = maxWidth;
        if (width <= startWidth) {
            setState(1);
            width = startWidth;
        }

        // factor is 0 at startWidth and 1 at full width. ixF = 1 - factor fades margins, padding
        // and corner radius from their full inset values down to zero; for example, a width
        // halfway across widthRange gives half the margins.
        float factor = (float) (width - startWidth) / widthRange;

        LayoutParams ll = (LayoutParams) playContainer.getLayoutParams();
        if (ll.width != width || ll.height != height) {
            ll.width = width;
            ll.height = height;
            playContainer.setLayoutParams(ll);
        }


        LayoutParams y = (LayoutParams) topContainer.getLayoutParams();
        float ixF = (1 - factor);
        y.topMargin = (int) (marginTop * ixF);
        y.leftMargin = (int) (marginLeft * ixF);
        y.rightMargin = (int) (marginRight * ixF);
        y.bottomMargin = (int) (marginBottom * ixF);
        topContainer.setLayoutParams(y);

        playContainer.setPadding(
                (int) (paddingStart * ixF),
                (int) (paddingTop * ixF),
                (int) (paddingEnd * ixF),
                (int) (paddingBottom * ixF));
        coverView.setRadius((int) (cornerRadius * ixF));

    }

    /**
     * Mirrors animateState. The negative dy makes computeScroll pass positive gaps to scrollBy,
     * which are downward, collapsing steps, again at one millisecond per three pixels. The
     * non-animated branch writes the exact start layout: start size, full margins and padding, an
     * empty bottom panel, and the list state.
     */
    public void animateToStart(boolean animate){
        if (animate){
            if(scroller != null){
                int dy = startHeight - getHeight() - (collapseRange + middleScrollDistance);
                int diff = Math.abs(dy) / 3;

                scroller.startScroll(0,getHeight(),0, dy,
                        diff);
                postInvalidate();
            }
        }else {
            LayoutParams ll = (LayoutParams) playContainer.getLayoutParams();
            ll.height = (int) (startHeight);
            ll.width = (int) (startWidth);
            playContainer.setLayoutParams(ll);

            LayoutParams y = (LayoutParams) topContainer.getLayoutParams();
            y.topMargin = (int) marginTop;
            y.leftMargin = (int) marginLeft;
            y.rightMargin = (int) marginRight;
            y.bottomMargin = (int) marginBottom;
            topContainer.setLayoutParams(y);
            playContainer.setPadding((int) paddingStart,(int) paddingTop,(int)paddingEnd,(int)paddingBottom);
            LayoutParams fl = (LayoutParams) bottomContainer.getLayoutParams();
            fl.height = 0;
            bottomContainer.setLayoutParams(fl);
            setState(1);
        }

    }

    /**
     * Routes one finger delta (positive means downward) through the stages. Moving up, it widens
     * the player while it is narrower than the screen, then grows its height up to endHeight, and
     * after that grows only the panel. Moving down, it shrinks the height while above
     * middleHeight, then shrinks only the panel while that is taller than startHeight, and finally
     * narrows the player. Every branch also resizes the bottom panel by the same amount.
     */
    public final void scrollBy(float moving){
        if (moving < 0) {
            if (playContainer.getWidth() < maxWidth) {
                resizeBottomContainer(-moving);
                applyScrollProgress(-moving);
            } else {
                if (playContainer.getHeight() >= endHeight)
                    resizeBottomContainer(-moving);
                else {
                    resizePlayContainer(-moving, true);
                    resizeBottomContainer(-moving);
                }
            }
        } else {
            if (playContainer.getHeight() > middleHeight) {
                resizePlayContainer(-moving, false);
                resizeBottomContainer(-moving);
            } else {
                if (bottomContainer.getHeight() > startHeight) {
                    resizeBottomContainer(-moving);
                } else {
                    applyScrollProgress(-moving);
                    resizeBottomContainer(-moving);
                }
            }
        }
    }


    /**
     * On each frame, turns the gap between the layout height and the scroller's Y into a scrollBy
     * step and requests another frame. When the scroll finishes, the final Y picks the target:
     * past half the screen it snaps to the detail layout, otherwise to the start layout. The snap
     * is skipped if the sizes already match exactly.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            int crrY;

            crrY = scroller.getCurrY();
            scrollBy((float) getHeight() - crrY);
            postInvalidate();
            if (scroller.isFinished()) {
                if(scroller.getFinalY() > (float)screenHeight / 2f){
                    if(!(playContainer.getHeight() == endHeight
                            && bottomContainer.getHeight() == screenHeight - endHeight))
                        animateState(false);
            } else{
                //初始状态
                if(!(playContainer.getWidth() == startWidth
                        && playContainer.getHeight() == startHeight
                        && bottomContainer.getHeight() == 0))
                animateToStart(false);
            }
        }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is added to the tracker, including ones a child later consumes, so the
        // release velocity covers the whole gesture.
        velocityTracker.addMovement(ev);
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = false;
                downY = lastDragY = ev.getRawY();
                downX = ev.getRawX();
                // In the detail state, only touches above the player's on-screen bottom edge start
                // a drag, so touches on the panel below do not resize anything. In other states
                // any touch may drag.
                if(isEndState()){
                    //判断是否在上面
                    final int[] location = new int[2];
                    playContainer.getLocationOnScreen(location);
                    if(downY < endHeight + location[1])
                        touchInRegion = true;
                    else
                        touchInRegion = false;
                }else
                    touchInRegion = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchInRegion) {
                    if (!horizontalSwipe) {
                        currentY = ev.getRawY();
                        float deltaX = ev.getRawX() - downX;
                        float deltaY = currentY - downY;
                        float absX = Math.abs(deltaX);
                        float absY = Math.abs(deltaY);
                        // The sideways test needs more than touchSlop of horizontal travel and
                        // over twice the vertical travel. For example, dx 60 and dy 20 with a slop
                        // of 24 counts as horizontal.
                        if (absX > touchSlop && absX * 0.5f > absY) {
                            horizontalSwipe = true;
                            break;
                        }
                        // The delta is measured from the last applied position, which only
                        // advances when a step over 2 px is applied, so smaller moves add up
                        // instead of being dropped.
                        float moving = currentY - lastDragY;
                        if (Math.abs(moving) > 2) {
                            scrollBy(moving);
                            lastDragY = currentY;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchInRegion) {
                    if (horizontalSwipe) {
                        // Compares the layout's own height with the bottom panel's full height to
                        // pick the state to settle into.
                        if (getHeight() > screenHeight - endHeight)
                            animateState(true);
                        else
                            animateToStart(true);
                        break;
                    }
                    final float currentY = ev.getRawY();
                    // A release within touchSlop of the down point is left as a tap and not
                    // settled.
                    final boolean isClick = Math.abs(currentY - downY) < touchSlop;
                    if (isClick)
                        break;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Velocity is in pixels per second, capped at maxFlingVelocity. Anything over
                    // a third of the cap counts as a fling, for example 8000 px/s when the cap is
                    // 24000.
                    boolean isFast = Math.abs(velocityTracker.getYVelocity()) > maxFlingVelocity / 3;
                    float moving = currentY - downY;
                    // A downward release collapses if it went far or fast, or if it both started
                    // and ended below screenHeight - startHeight - marginBottom; otherwise it
                    // returns to detail. An upward release expands if it went far or fast, or if
                    // the layout is already in the end state.
                    if (moving > 0) {
                        if (Math.abs(moving) > dragThreshold || isFast)
                            animateToStart(true);
                        else if (currentY > (float) screenHeight - startHeight - marginBottom && downY > (float) screenHeight - startHeight - marginBottom)
                            animateToStart(true);
                        else
                            animateState(true);
                    } else {
                        if (isFast || Math.abs(moving) > dragThreshold || isEndState())
                            animateState(true);
                        else
                            animateToStart(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel is settled exactly like a release, so an interrupted drag is settled too.
                if (touchInRegion) {
                    if (horizontalSwipe) {
                        if (getHeight() > screenHeight - endHeight)
                            animateState(true);
                        else
                            animateToStart(true);
                        break;
                    }
                    final float currentY = ev.getRawY();
                    final boolean isClick = Math.abs(currentY - downY) < touchSlop;
                    if (isClick)
                        break;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    boolean isFast = Math.abs(velocityTracker.getYVelocity()) > maxFlingVelocity / 3;
                    float moving = currentY - downY;
                    float absMotion = Math.abs(moving);
                    if (moving > 0) {
                        if (absMotion > dragThreshold || isFast)
                            animateToStart(true);
                        else if (currentY > (float) screenHeight
                                - startHeight - marginBottom && downY > (float) screenHeight - startHeight - marginBottom)
                            animateToStart(true);
                        else
                            animateState(true);
                    } else {
                        if ((isFast) || absMotion > dragThreshold || isEndState())
                            animateState(true);
                        else
                            animateToStart(true);
                    }
                }
                break;
            default:
                break;
        }

        // Dragging is done here as a side effect, and the event is still dispatched normally, so
        // onInterceptTouchEvent and the children see it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Down uses the default decision. A move within touchSlop also uses the default. A larger move
     * falls through the up/cancel case, fails its slop test and reaches the touchInRegion check,
     * so a real drag inside the region is intercepted. A tap to the left of the play button's left
     * edge, outside the end state, expands the layout and is consumed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                final boolean isClick = Math.abs(ev.getRawY() - downY) < touchSlop;
                if (isClick)
                    return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(ev.getRawY() - downY) < touchSlop){
                    final int[] location = new int[2];
                    playButton.getLocationOnScreen(location);
                    if ((!isEndState()) && ev.getRawX() < location[0]){
                        animateState(true);
                        return true;
                    }
                    return super.onInterceptTouchEvent(ev);
                }
            default:
                break;
        }

        if (touchInRegion)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Claiming ACTION_DOWN makes this layout receive the rest of the gesture when no child takes
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(event);
        return true;
    }

}
