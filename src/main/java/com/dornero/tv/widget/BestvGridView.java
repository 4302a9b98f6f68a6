/*
 * A paged grid for key-driven screens: a ScrollView holds a vertical container whose front
 * GridLayout shows one page (columns × rows) of adapter items. handleKeyEvent moves focus within
 * the page. At the page edge it shifts mStartItemIndex by a page, fills the back grid with
 * loadBackupData and sets state STARTANIM. The container's global layout listener then puts the
 * back grid one page away and calls startTurnPage. When the animation ends the grids swap and the
 * old front is removed, and the next layout resets position, restores focus and reports the page.
 * setAdapter must be called before any other method.
 */
package com.dornero.tv.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dornero.tv.util.LayoutUtil;
import com.dornero.tv.util.Log;

/**
 * Grid View which support turn page
 * Please refer to {@link BestvGridBaseAdapter} ,if you want use this control .
 */
public class BestvGridView extends ScrollView {
    /**
     * Shows the current page; focus indexes are positions among its children.
     */
    private GridLayout mFrontGrid = null;
    /**
     * Receives the incoming page during a turn, then becomes the front grid; the grid it replaces
     * keeps its children for reuse.
     */
    private GridLayout mBackGrid = null;
    /**
     * The ScrollView's only child; the back grid is appended below the front grid during a turn.
     */
    private LinearLayout mContainer;

    private int mItemWidth = 0;
    private int mItemHeight = 0;

    private int mMarginLeft = 0;
    private int mMarginTop = 0;

    private ValueAnimator mAnimator;
    /**
     * Height of one page, rows × (item height + top margin); with 2 rows, height 100 and margin 10
     * it is 220.
     */
    private int mTurnDistance = 0;

    private int mAnimDirection = KeyEvent.KEYCODE_DPAD_DOWN;
    /**
     * Page-relative focus; the data index is mStartItemIndex + mFocusIndex.
     */
    private int mFocusIndex = 0;
    /**
     * Changed only by setFocus(boolean), not by key moves.
     */
    private boolean mFocus = false;

    private BestvGridBaseAdapter mAdapter = null;
    //define the first item displayed
    private int mStartItemIndex = 0;

    private BestvGridEventListener mEventListener = null;

    /**
     * Status of animation
     */
    private enum AnimStateType{
        /**
         * RESET accepts keys; STARTANIM waits for the back grid's layout; ANIMING runs the move;
         * LAYOUT waits for the layout after the swap.
         */
        RESET,STARTANIM,ANIMING,LAYOUT
    }
    private AnimStateType mState = AnimStateType.RESET;

    public interface BestvGridEventListener{
        /**
         * called after item selected
         */
        void onItemSelected();

        /**
         * called after item clicked
         * @param v the view of item
         * @param tag data to show the item ,user can transform it to corresponding format
         */
        void onItemClick(View v, Object tag);

        /**
         * called after page turned ,started from 0
         * @param pageNumber returns number of page
         */
        void onPageTurned(int pageNumber);
    }

    public BestvGridView(Context context) {
        super(context);
    }

    public BestvGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFocus(){
        return this.mFocus;
    }

    // if set (> 0), focus index mTurnNum - 1 is treated as the last row when turning pages
    private int mTurnNum =0;

    /**
     * When set, a backward turn also lands focus on index number - 1.
     */
    public void setTurnNum(int number){
        this.mTurnNum = number;
    }

    /**
     * set listener
     * @param listener
     */
    public void setListener(BestvGridEventListener listener){
        this.mEventListener = listener;
    }

    /**
     * set adapter
     * @param adapter
     */
    public void setAdapter(BestvGridBaseAdapter adapter){
        // initUi adds a new container to this ScrollView, which takes only one direct child, so
        // this runs once per view.
        this.mAdapter = adapter;
        initUi();
    }

    /**
     * init ui
     */
    public void initUi(){
        //hide scroll bar and key focus
        this.setVerticalScrollBarEnabled(false);
        this.setFocusable(false);
        this.setVerticalFadingEdgeEnabled(false);

        mItemWidth = mAdapter.getItemWidth();
        mItemHeight = mAdapter.getItemHeight();
        mMarginLeft = mAdapter.getItemLeftMargin();
        mMarginTop = mAdapter.getItemTopMargin();
        // Example: 2 rows, item height 100, top margin 10 gives 220, the offset between the two
        // pages during a turn.
        mTurnDistance = (mAdapter.getRowCount() * (mItemHeight + mMarginTop));

        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addView(mContainer,layout);

        mFrontGrid = new GridLayout(getContext());
        mFrontGrid.setColumnCount(mAdapter.getColumnCount());
        mFrontGrid.setRowCount(mAdapter.getRowCount());
        mFrontGrid.setFocusable(false);

        mBackGrid = new GridLayout(getContext());
        mBackGrid.setColumnCount(mAdapter.getColumnCount());
        mBackGrid.setRowCount(mAdapter.getRowCount());
        mBackGrid.setFocusable(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Example: 4 columns, width 200, left margin 20 give a grid width of 880.
        lp.width = (mAdapter.getColumnCount() * (mItemWidth + mMarginLeft));
        mContainer.addView(mFrontGrid, lp);

        int initShowCount;
        // Fills at most one page: with 10 items and a 4×2 page, 8 views are created.
        if(mAdapter.getItemCount() > (mAdapter.getColumnCount()*mAdapter.getRowCount())){
            initShowCount = (mAdapter.getColumnCount()*mAdapter.getRowCount());
        }
        else{
            initShowCount = mAdapter.getItemCount();
        }

        // mStartItemIndex is 0 on first setup, so i serves as both cell position and data index.
        for (int i = mStartItemIndex; i < initShowCount; i++) {
            GridLayout.Spec rowSpec = GridLayout.spec(i / mAdapter.getColumnCount());
            GridLayout.Spec columnSpec = GridLayout.spec(i % mAdapter.getColumnCount());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);

            // Only cells after the first column get a left margin and only rows after the first
            // get a top margin, so gaps lie between items.
            if(i % mAdapter.getColumnCount() != 0){
                params.leftMargin = mMarginLeft;
            }

            if(i / mAdapter.getColumnCount() == 0){
                params.topMargin = 0;
            }
            else{
                params.topMargin = mMarginTop;
            }

            params.width = mItemWidth;
            params.height = mItemHeight;

            params.setGravity(Gravity.FILL);

            mFrontGrid.addView(mAdapter.getItemView(null, i), params);
        }

        // Runs on every layout of the container but acts only in STARTANIM or LAYOUT, which ties
        // the turn to real layout passes.
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mState == AnimStateType.STARTANIM){
                    // Switching to ANIMING first keeps later layouts from starting the turn again.
                    mState = AnimStateType.ANIMING;
                    int turnDistance;
                    if(mAnimDirection == KeyEvent.KEYCODE_DPAD_DOWN) {
                        turnDistance = (mTurnDistance);
                    }
                    else {
                        turnDistance = (mTurnDistance * (-1));
                    }
                    // The back grid goes one page below the front for DOWN or above for UP; with a
                    // 220 offset and front at 0 it sits at 220 or -220.
                    mBackGrid.setY(mFrontGrid.getY() + turnDistance);
                    startTurnPage();
                }

                if(mState == AnimStateType.LAYOUT) {
                    Log.d("GridDebug", "mFrontGrid=" + mFrontGrid.getY());
                    // setY works through translation, which survives the relayout after the old
                    // grid's removal, so the new front is put back at 0.
                    mFrontGrid.setX(0);
                    mFrontGrid.setY(0);
                    mState = AnimStateType.RESET;
                    mAdapter.setFocus(getItem(mFocusIndex), true);

                    if (mEventListener != null){
                        // The page number is the start index over page size; start 16 with an
                        // 8-item page reports 2.
                        mEventListener.onPageTurned(mStartItemIndex / (mAdapter.getColumnCount() * mAdapter.getRowCount()));
                    }
                }
            }
        });
    }

    public void updateUi() {
        updateUi(false);
    }

    /**
     * Rebuilds the front grid from the adapter at the current page, with fresh views; isInit
     * resets to the first page and first item.
     */
    public void updateUi(boolean isInit){

        mFrontGrid.removeAllViews();

        if(isInit){
            mStartItemIndex = 0;
            mFocusIndex = 0;
        }
        // Repairs focus when the focused data index is past the end. If focus is on the page's
        // first cell and an earlier page exists, it steps back a page and focuses its last
        // displayed item. Otherwise focus moves back by one, a single step only.
        if(mStartItemIndex + mFocusIndex >= mAdapter.getItemCount()){
            if(mFocusIndex == 0 && mStartItemIndex >= (mAdapter.getColumnCount() * mAdapter.getRowCount())){
                mStartItemIndex -= (mAdapter.getColumnCount() * mAdapter.getRowCount());
                mFocusIndex = mAdapter.getDisplayItemCount()-1;
            }
            else{
                mFocusIndex--;
            }
        }

        int itemCount;
        // itemCount is the exclusive end data index, min(start + page size, total); start 8, page
        // 8 and 13 items give 13, so 5 cells are built.
        if(mStartItemIndex + (mAdapter.getColumnCount() * mAdapter.getRowCount()) > mAdapter.getItemCount()){
            itemCount = mAdapter.getItemCount();
        }
        else{
            itemCount = mStartItemIndex + (mAdapter.getColumnCount() * mAdapter.getRowCount());
        }

        for(int i=0;i<itemCount - mStartItemIndex;i++){
            GridLayout.Spec rowSpec = GridLayout.spec(i / mAdapter.getColumnCount());
            GridLayout.Spec columnSpec = GridLayout.spec(i % mAdapter.getColumnCount());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            if(i % mAdapter.getColumnCount() != 0){
                params.leftMargin = mMarginLeft;
            }

            if(i / mAdapter.getColumnCount() == 0){
                params.topMargin = 0;
            }
            else{
                params.topMargin = mMarginTop;
            }

            params.width = mItemWidth;
            params.height = mItemHeight;

            params.setGravity(Gravity.FILL);

            mFrontGrid.addView(mAdapter.getItemView(null, mStartItemIndex + i), params);
            Log.d("GridDebug", "updateUI mFocusIndex="+mFocusIndex);
        }
    }

    /**
     * load the items of the current page into the back grid
     */
    public void loadBackupData(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The back grid always gets a full page of cells so it can be reused for any later page.
        int displayMax = mAdapter.getColumnCount() * mAdapter.getRowCount();
        int maxCount;
        if(mStartItemIndex + displayMax > mAdapter.getItemCount())
            maxCount = mAdapter.getItemCount();
        else
            maxCount = mStartItemIndex + displayMax;
        // An empty back grid gets new views. Otherwise its existing children, the previous front's
        // after a swap, are handed to the adapter to refill. Missing children come back null from
        // getChildAt and are created.
        boolean isFirstShow = (mBackGrid.getChildCount() == 0);
        for (int i = 0; i < displayMax; i++) {
            GridLayout.Spec rowSpec = GridLayout.spec(i / mAdapter.getColumnCount());
            GridLayout.Spec columnSpec = GridLayout.spec(i % mAdapter.getColumnCount());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            if(i % mAdapter.getColumnCount() != 0){
                params.leftMargin = mMarginLeft;
            }

            if(i / mAdapter.getColumnCount() == 0){
                params.topMargin = 0;
            }
            else{
                params.topMargin = mMarginTop;
            }

            params.width = mItemWidth;
            params.height = mItemHeight;

            params.setGravity(Gravity.FILL);

            View convertView;
            if(isFirstShow)
                convertView = null;
            else
                convertView = mBackGrid.getChildAt(i);

            // getItemView is called for every cell, including data indexes at or past
            // getItemCount, so the adapter must accept those.
            View vItem = mAdapter.getItemView(convertView, mStartItemIndex + i);

            // Cells past the last item stay in the grid but are hidden with GONE.
            if (i >= maxCount - mStartItemIndex){
                vItem.setVisibility(View.GONE);
            }
            else{
                vItem.setVisibility(View.VISIBLE);
            }
            // Reused views are already children, so only newly created ones are added.
            if(convertView == null)
                mBackGrid.addView(vItem, params);
        }
        // Appending the grid triggers the layout that the global layout listener handles while in
        // STARTANIM.
        mContainer.addView(mBackGrid,lp);
    }


    /**
     * Page-relative lookup in the front grid; an index outside its children returns null.
     */
    public View getItem(int index){
        return mFrontGrid.getChildAt(index);
    }

    /**
     * set focus to current item
     * @param bFocus
     */
    public void setFocus(boolean bFocus){
        mAdapter.setFocus(getItem(mFocusIndex), bFocus);
        this.mFocus = bFocus;
    }

    /**
     * handle key event
     * @param keyCode
     * @param event
     * @return false if the key was not consumed (DPAD_LEFT on the first column)
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event){
        // During a turn keys are swallowed: true is returned so nothing else handles them.
        if(!canKeyMove()){
            return true;
        }
        //index of the first item in the last row
        int lastRowFirstItemIndex = (mAdapter.getRowCount()-1)*mAdapter.getColumnCount();

        //maximum visible items
        int gridCount = mAdapter.getRowCount()*mAdapter.getColumnCount();

        // Turn forward on DOWN when focus is on the last row, or on mTurnNum - 1 when that is set,
        // and items remain after this page. With one row the first row is also the last, so UP
        // goes on to the backward turn.
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                !(mFocusIndex < lastRowFirstItemIndex && !(mTurnNum >0 && mFocusIndex == mTurnNum-1) ||
                (mStartItemIndex + gridCount >= mAdapter.getItemCount()))){
            // Clears the old highlight before the turn; the new one is set by the layout listener
            // once the grids have swapped.
            if(mState == AnimStateType.RESET && keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                mAdapter.setFocus(getItem(mFocusIndex), false);
                mState = AnimStateType.STARTANIM;

                mAnimDirection = KeyEvent.KEYCODE_DPAD_DOWN;
                // Moves to the next page. Focus keeps its column but goes to the top row, limited
                // to the last item when the new page has less than one full row.
                mStartItemIndex += gridCount;

                if(mStartItemIndex + mAdapter.getColumnCount() > mAdapter.getItemCount()){
                    // Example: 4 columns, 10 items, new start 8: lastFocusIndex is 10 % 4 - 1 = 1,
                    // so focus in column 3 becomes 1, data index 9.
                    int lastFocusIndex = mAdapter.getItemCount() % mAdapter.getColumnCount() - 1;
                    if ((mFocusIndex % mAdapter.getColumnCount())
                            > (lastFocusIndex % mAdapter.getColumnCount())){
                        mFocusIndex = lastFocusIndex;
                    }
                    else{
                        mFocusIndex = mFocusIndex % mAdapter.getColumnCount();
                    }
                }
                else{
                    mFocusIndex = mFocusIndex % mAdapter.getColumnCount();
                }


                // The turn continues in the layout listener after the back grid is laid out.
                loadBackupData();
                return true;
            }
        }
        else{
            // Backward turn from the first row when an earlier page exists. Focus goes to the same
            // column in the last row, e.g. 4 columns, 2 rows: 2 becomes 6, or to mTurnNum - 1 when
            // that is set.
            if(mFocusIndex / mAdapter.getColumnCount() == 0 &&
                    mStartItemIndex > 0 && mState == AnimStateType.RESET && keyCode == KeyEvent.KEYCODE_DPAD_UP){
                mAdapter.setFocus(getItem(mFocusIndex), false);
                mAnimDirection = KeyEvent.KEYCODE_DPAD_UP;
                mFocusIndex = mFocusIndex % mAdapter.getColumnCount() + lastRowFirstItemIndex;
                mFocusIndex = mTurnNum >0 ? mTurnNum -1 : mFocusIndex;
                mState = AnimStateType.STARTANIM;
                mStartItemIndex -= gridCount;
                loadBackupData();
                return true;
            }
        }

        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
                if(mFocusIndex / mAdapter.getColumnCount() > 0){
                    mAdapter.setFocus(getItem(mFocusIndex), false);
                    mFocusIndex -= mAdapter.getColumnCount();
                    mAdapter.setFocus(getItem(mFocusIndex), true);
                    if(mEventListener != null){
                        mEventListener.onItemSelected();
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Moves down only when focus is above the last row and not on the last item. If
                // the cell below is not before the last item, focus goes to the last item: 4
                // columns, 7 items, focus 2 gives 6, while focus 1 gives 5.
                if(mFocusIndex < lastRowFirstItemIndex &&
                        mStartItemIndex + mFocusIndex < mAdapter.getItemCount() - 1){
                    mAdapter.setFocus(getItem(mFocusIndex), false);
                    if(mStartItemIndex + mFocusIndex + mAdapter.getColumnCount() <
                            mAdapter.getItemCount() - 1){
                        mFocusIndex += mAdapter.getColumnCount();
                    }
                    else{
                        //do not scroll page and move to last item
                        mFocusIndex = mAdapter.getItemCount() - 1 - mStartItemIndex;
                    }
                    mAdapter.setFocus(getItem(mFocusIndex), true);
                    if(mEventListener != null){
                        mEventListener.onItemSelected();
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // False at the first column lets the caller move focus out of the grid.
                if((mFocusIndex % mAdapter.getColumnCount()) != 0){
                    mAdapter.setFocus(getItem(mFocusIndex), false);
                    mAdapter.setFocus(getItem(--mFocusIndex), true);
                    if(mEventListener != null){
                        mEventListener.onItemSelected();
                    }
                }
                else{
                    return false;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                //check if last column of item
                if((mFocusIndex % mAdapter.getColumnCount())
                        < (mAdapter.getColumnCount()-1) &&
                        (mStartItemIndex + mFocusIndex) < (mAdapter.getItemCount() - 1)){
                    mAdapter.setFocus(getItem(mFocusIndex), false);
                    mAdapter.setFocus(getItem(++mFocusIndex), true);
                    if(mEventListener != null)
                        mEventListener.onItemSelected();
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if(mEventListener != null){
                    // Passes the focused view and the data at the absolute index.
                    mEventListener.onItemClick(getItem(mFocusIndex),
                            mAdapter.getItemData(mStartItemIndex + mFocusIndex));
                }
                break;
        }
        return true;
    }

    /**
     * Animation for turning the page
     */
    public void startTurnPage() {

        // Base positions are captured once so each update offsets from the same start.
        final float baseFilterY = mFrontGrid.getY();
        final float baseFilterBackupY = mBackGrid.getY();
        int turnDistance;
        if(mAnimDirection == KeyEvent.KEYCODE_DPAD_DOWN) {
            turnDistance = (mTurnDistance);
        }
        else {
            turnDistance = (mTurnDistance * (-1));
        }
        mAnimator = ValueAnimator.ofObject(new TypeEvaluator<Integer>() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // startValue is 0 here, so this is a linear value from 0 to turnDistance.
                return (int)((endValue - startValue) * fraction);
            }
        }, 0, turnDistance);

        // With zero duration the grids jump to the end position without a visible slide.
        mAnimator.setDuration(0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("GridDebug", "baseFilterY="+baseFilterY);
                Log.d("GridDebug", "mFilterResultBackupY="+mBackGrid.getY());
                Log.d("GridDebug", "mFilterResult mContainer="+mContainer.getY());
                // After the swap the grid that was on screen is removed, and that relayout lets
                // the listener finish in LAYOUT; the removed grid keeps its children for
                // loadBackupData.
                mState = AnimStateType.LAYOUT;
                GridLayout tmp = mBackGrid;
                mBackGrid = mFrontGrid;
                mFrontGrid = tmp;
                mContainer.removeView(mBackGrid);
                Log.d("GridDebug", "mFrontGrid="+mFrontGrid.getY());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Both grids shift by the same value: for DOWN with front at 0 and back at 220,
                // they end at -220 and 0.
                mFrontGrid.setY(baseFilterY - value);
                mBackGrid.setY(baseFilterBackupY - value);
                Log.d("GridDebug", "mFilterResultBackupY="+mBackGrid.getY());
            }
        });
        mAnimator.start();
    }

    /**
     * return focus view
     * @return
     */
    public View getFocusView(){
        return getItem(mFocusIndex);
    }

    /**
     * return focus index
     * @return
     */
    public int getFocusIndex(){
        return mFocusIndex;
    }

    /**
     * set focus index
     * @param index
     */
    public void setFocusIndex(int index){
        // Changes only the index; the highlight is not moved.
        mFocusIndex = index;
    }

    /**
     * get index of data item
     * @return
     */
    public int getItemIndex(){
        // Absolute data index of the focused item.
        return mStartItemIndex + mFocusIndex;
    }

    public boolean canKeyMove(){
        return mState == AnimStateType.RESET;
    }

    public Rect getFocusRect(int keyCode){
        Rect rect;
        // During a backward turn the target cell is not laid out yet. The rectangle comes from the
        // first-row cell of the same column, lowered by one page minus one row. With top 100, page
        // 220 and row 110 this puts it at 210, the last row.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP && mState != AnimStateType.RESET) {
            int lastFocus = mFocusIndex % mAdapter.getColumnCount();
            Rect layoutRect = LayoutUtil.getScreenRect(getItem(lastFocus));
            int width = layoutRect.width();
            int height = layoutRect.height();
            final int top = layoutRect.top + mTurnDistance - (mItemHeight + mMarginTop);

            rect = new Rect(layoutRect.left, top, layoutRect.left + width, top + height);
        }
        else{
            rect = LayoutUtil.getScreenRect(getFocusView());
        }
        return rect;
    }

}
