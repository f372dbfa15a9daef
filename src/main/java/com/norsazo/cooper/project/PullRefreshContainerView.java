/*
 * Places a list under a collapsible header in a vertical layout and turns a downward drag at the
 * list's top into pull-to-refresh. dispatchTouchEvent sends moves to actionMove, which resizes the
 * header through updateRefreshView, and sends up or cancel events to actionCancel. On release past
 * the threshold, actionCancel animates the header closed and then calls refresh. changeState sets
 * the header height for idle and loading and reports each state through notifyStateChanged.
 */
package com.norsazo.cooper.project;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;

public class PullRefreshContainerView extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_LOADING = 3;

    private View mHeaderView;
    private Handler mHandler = new Handler();
    /**
     * Starts at a value other than 1 so that init's setRefreshViewHeight(1) is not skipped by that
     * method's equality check.
     */
    private int mCurRefreshViewHeight = 60;
    private int mLastMaxRefreshViewHeight = 0;
    /**
     * Full header height in pixels, scaled by screen density in init: 60 becomes 120 at density 2.
     * The pull state begins at a quarter of this height.
     */
    private int refreshViewHeight = 60;
    private float animProgress = 0f;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private AbsListView mList;
    private int mState;
    private OnActionListener mOnActionListener;
    private OnChangeStateListener mOnChangeStateListener;
    private int mLastMotionY;
    private LinearLayout mHeaderContainer;
    private boolean mScrollingList = true;
    private float mInterceptY;
    private View declaredHeader;

    public PullRefreshContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshContainerView(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        mState = STATE_IDLE;

        // Adjust sizes for screen density
        final float fScale = context.getResources().getDisplayMetrics().density;
        refreshViewHeight *= fScale;

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOrientation(VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);

        setRefreshViewHeight(1);

        // Default text header, replaced if a header is declared in XML
        if (declaredHeader == null) {
            TextView headerText = new TextView(context);
            headerText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            headerText.setGravity(Gravity.CENTER);
            headerText.setText(R.string.label_pull_to_refresh);
            setRefreshHeader(headerText);
        }
    }

    @Override
    protected void onFinishInflate() {
        AbsListView list = (AbsListView)findViewById(android.R.id.list);
        declaredHeader = findViewById(android.R.id.hint);

        setList(list);
        if (declaredHeader != null) {
            // The XML header is a direct child of this layout, so it must be detached before it
            // can be re-added inside the header container.
            detachViewFromParent(declaredHeader);
            setRefreshHeader(declaredHeader);
        }

        super.onFinishInflate();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        final float lastY = mInterceptY;
        // Updated before the loading check so the next move is always compared with the latest
        // event.
        mInterceptY = ev.getY();

        if (mState == STATE_LOADING) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the origin for the header height: the header grows by the
                // total drag distance from this point.
                mLastMotionY = (int)ev.getY();
                mScrollingList = true;

                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return actionMove(ev, lastY);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return actionCancel(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private boolean actionCancel(MotionEvent ev) {
        if (mState == STATE_RELEASE) {
            animProgress = 1;
            // Remembers the current height and animates progress from 1 down to 0 before loading
            // starts.
            mLastMaxRefreshViewHeight = mCurRefreshViewHeight;
            performSlideAnimationStep();
        }
        else {
            changeState(STATE_IDLE);
        }

        // A list that was handling the gesture still needs the up or cancel event to finish its
        // own scroll or click.
        if (mScrollingList) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    private void performSlideAnimationStep() {
        if (animProgress > 0f) {
            animProgress -= 0.1f;
            final float interpolation = interpolator.getInterpolation(animProgress);
            // The height shrinks along the interpolator curve in steps of 0.1 every 10 ms. From 90
            // px, the default accelerate-decelerate curve gives 45 px at progress 0.5.
            final int height = (int)(mLastMaxRefreshViewHeight*interpolation);
            setRefreshViewHeight(height);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performSlideAnimationStep();
                }
            }, 10);
        }
        else {
            refresh();
            animProgress = 0f;
        }
    }

    private boolean actionMove(MotionEvent ev, final float lastY) {
        // The list counts as at its top when the first item is visible and either there are no
        // children or the first child's top is flush with this view.
        if ((mList.getFirstVisiblePosition() == 0) && ((mList.getChildCount() == 0) || mList.getChildAt(0).getTop() == 0)) {
            // A pull starts only after a downward step of more than 5 px between consecutive
            // events. Once the state is pull or release, every move keeps going to the header,
            // even with no new movement.
            if (((mInterceptY - lastY) > 5) || mState == STATE_PULL || mState == STATE_RELEASE) {
                mScrollingList = false;
                applyHeaderHeight(ev);

                return true;
            }

            mScrollingList = true;
        }

        if (mScrollingList) {
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    private void applyHeaderHeight(MotionEvent ev) {
        final int historySize = ev.getHistorySize();
        if (historySize > 0) {
            for (int i = 0; i < historySize; i++) {
                final int historicalY = (int)ev.getHistoricalY(i);
                updateRefreshView((historicalY - mLastMotionY));
            }
        }
        else {
            updateRefreshView((int)ev.getY() - mLastMotionY);
        }
    }

    private void updateRefreshView(int height) {
        // Dragging back above the down point is ignored, so the header keeps its last height.
        if (height <= 0) {
            return;
        }

        final int curHeight = mCurRefreshViewHeight;

        // The branch is chosen from the height before this update. With refreshViewHeight 60, a
        // current height of 15 to 59 is the pull state, 60 or more is release, and below 15 the
        // header only resizes.
        if ( (refreshViewHeight / 4) <= curHeight && curHeight < refreshViewHeight) {
            // pull state
            setRefreshViewHeight(height);
            changeState(STATE_PULL);
        }
        else if (curHeight >= refreshViewHeight) {

            // release state
            int localHeight;
            if (height > refreshViewHeight) {
                // Extra drag is damped toward twice refreshViewHeight: with 60, a drag of 120
                // gives 60 + 60*60/120 = 90, and a drag of 180 gives 100.
                localHeight = (int) ((refreshViewHeight + (height - refreshViewHeight)*refreshViewHeight*1f/height));
            }
            else {
                localHeight = height;
            }
            setRefreshViewHeight(localHeight);
            changeState(STATE_RELEASE);
        }
        else {
            // idle state
            setRefreshViewHeight(height);
        }
    }

    private void setRefreshViewHeight(int height) {
        if (mCurRefreshViewHeight == height) {
            return;
        }

        if (height == 1) {
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        }
        else {
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, height));
        }

        mCurRefreshViewHeight = height;
    }

    private void changeState(int state) {
        switch (state) {
            case STATE_IDLE:
                // Idle collapses the header and loading opens it to full height, while pull and
                // release keep the height the caller just set.
                setRefreshViewHeight(1);
                break;
            case STATE_LOADING:
                setRefreshViewHeight(refreshViewHeight);
                break;
        }

        mState = state;
        notifyStateChanged();
    }

    public void setList(AbsListView list) {
        if (mList != null) {
            removeView(mList);
        }

        mList = list;
        if (mList == null) {
            return;
        }

        // A view can have only one parent, so the list is detached from any current parent first,
        // because addView would otherwise throw.
        if (mList.getParent() != null) {
            ((ViewGroup)mList.getParent()).removeView(mList);
        }
        mList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mList);
    }

    /**
     * Returns the currently active AbsListView-Subclass, either the one which
     * was passed into setList() or the one that was loaded from the declared XML
     * viewtree (with android:id/list)
     *
     * @return The active list child of this view
     */
    public AbsListView getList() {
        return mList;
    }

    public void setRefreshHeader(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }

        if (null == headerView) {
            throw new RuntimeException("Please supply a non-null header container.");
        }

        mHeaderContainer.addView(headerView, 0);
        mHeaderView = headerView;
    }

    public void refresh() {
        changeState(STATE_LOADING);
    }

    /**
     * Call this to signal that the refresh is complete and that the displayed view should return to
     * it's idle state
     */
    public void completeRefresh() {
        changeState(STATE_IDLE);
    }

    private void notifyStateChanged() {
        // A change-state listener replaces the built-in handling entirely. Labels are not updated,
        // and neither performListPullAction nor completeRefresh is called, so the listener's owner
        // must call completeRefresh to leave the loading state.
        if (mOnChangeStateListener != null) {
            mOnChangeStateListener.onChangeState(this, mState);
        } else if (mHeaderView instanceof TextView) {
            TextView textView = (TextView)mHeaderView;
            switch (mState) {
                case STATE_IDLE:
                case STATE_PULL:
                    textView.setText(R.string.label_pull_to_refresh);
                    break;
                case STATE_RELEASE:
                    textView.setText(R.string.label_release_to_refresh);
                    break;
                case STATE_LOADING:
                    textView.setText(R.string.label_loading_message);
                    // Without a change-state listener, the pull action runs synchronously and the
                    // view returns to idle right after it, re-entering this method with
                    // STATE_IDLE.
                    if (mOnActionListener != null) {
                        mOnActionListener.performListPullAction();
                    }

                    completeRefresh();

                    break;
            }
        }

    }

    public void setActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public void setOnChangeStateListener(OnChangeStateListener onChangeStateListener) {
        mOnChangeStateListener = onChangeStateListener;
    }

    public void setInterprolator(Interpolator interprolator) {
        this.interpolator = interprolator;
    }

    public interface OnActionListener {

        public void performListPullAction();
    }

    public interface OnChangeStateListener {

        public void onChangeState(PullRefreshContainerView container, int state);
    }
}
