/*
 * Shows a channel-update notice: an icon fades in, then a text slides in from the left, stays for
 * five seconds, slides back out, and the icon is replaced by an arrow. The update count is
 * formatted into the text only in onCreate, which show() calls only while mView is null, so
 * setInfo must come before the first show. The slide distance is the text's unconstrained measured
 * width, kept in mTextLength. DPAD_LEFT cancels the running animation set and asks the listener to
 * show the playlist.
 */
package com.dornero.tv.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;

public class ChannelUpdateReminder extends BestvFragment {

    // text显示时长
    private static final int INFO_KEEPING_TIME = 5000;
    /**
     * Length in milliseconds of each fade or slide step.
     */
    private static final int DURATION = 500;

    private ImageView mIcon;
    private TextView mText;
    private AnimatorSet mAnimatorSet;
    private ChannelUpdateReminderListener mListener;
    /**
     * Slide distance in pixels: the text's natural measured width.
     */
    private int mTextLength;
    /**
     * Zero keeps the layout's default text.
     */
    private int mUpdateCount = 0;

    public ChannelUpdateReminder(BestvActivity mainView) {
        super(mainView);
    }

    public interface ChannelUpdateReminderListener {
        void showPlayListView();
    }

    public void setListener(ChannelUpdateReminderListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.channel_update_reminder);

        mIcon = (ImageView) findViewById(R.id.channel_update_reminder_icon);
        mText = (TextView) findViewById(R.id.channel_update_reminder_info);
        // UNSPECIFIED specs let the text measure at its natural width, not held to the parent's
        // size.
        final int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mText.measure(w, h);
        mTextLength = mText.getMeasuredWidth();
        // The icon starts fully transparent; showAnimator fades it in.
        mIcon.setAlpha(0f);

        if (mUpdateCount > 0) {
            String text = String.format(mView.getContext().getString(R.string.channel_update_info),
                    mUpdateCount);
            mText.setText(text);
            // The slide distance is the width of the text shown.
            mText.measure(w, h);
            mTextLength = mText.getMeasuredWidth();
        }

        // The text stays hidden until its slide starts; the start listener in showAnimator makes
        // it visible.
        mText.setVisibility(View.GONE);
    }

    @Override
    public boolean handleKeyEvent(int keyCode) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (mAnimatorSet != null) {
                // Stops whichever fade or slide the current set is running.
                mAnimatorSet.cancel();
            }
            if (mListener != null) {
                mListener.showPlayListView();
            }
            consumed = true;
        } else {
            consumed = super.handleKeyEvent(keyCode);
        }
        return consumed;
    }

    @Override
    public void show() {
        // Only the first show builds the views. Later shows just make them visible, so a count
        // passed to setInfo after that is not drawn.
        if (mView == null) {
            onCreate();
            addViewToActivity();
        } else {
            mView.setVisibility(View.VISIBLE);
        }

        // The animation runs again on every show.
        showAnimator();
    }

    public void setInfo(int updateCount) {
        // Only stores the count; it takes effect at the next onCreate.
        mUpdateCount = updateCount;

    }

    /**
     * 路径为x,0 左到右
     */
    private void showAnimator() {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        // Icon fade from 0 to 1; the text slide is chained after it below.
        ValueAnimator iconShowAnimatior = ObjectAnimator.ofFloat(mIcon, "alpha", 0f, 1f);
        iconShowAnimatior.setDuration(DURATION);
        iconShowAnimatior.setInterpolator(interpolator);
        iconShowAnimatior.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // Starting x at minus the width puts the text's right edge at 0. For example, a 300 px
        // text starts at x = -300 and ends at 0.
        float startValue = -mTextLength;
        ValueAnimator textShowAnimator = ObjectAnimator.ofFloat(mText, "x", startValue, 0f);
        textShowAnimator.setDuration(DURATION);
        textShowAnimator.setInterpolator(interpolator);
        textShowAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The text is removed again INFO_KEEPING_TIME (5000 ms) after the slide-in ends.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideAnimator();
                    }
                }, INFO_KEEPING_TIME);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        mAnimatorSet = new AnimatorSet();
        // before() starts the text slide only after the icon fade ends, so the whole show takes 2
        // × 500 = 1000 ms.
        mAnimatorSet.play(iconShowAnimatior).before(textShowAnimator);
        mAnimatorSet.start();
    }

    /**
     * 文字向左滑出后隐藏，并将图标换为箭头
     */
    private void hideAnimator() {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();

        // The reverse of the show slide: from x = 0 back to minus the width.
        float endValue = -mTextLength;
        ValueAnimator textHideAnimator = ObjectAnimator.ofFloat(mText, "x", 0f, endValue);
        textHideAnimator.setDuration(DURATION);
        textHideAnimator.setInterpolator(interpolator);
        textHideAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding out, the text is removed from layout and the icon becomes the
                // arrow; the icon's alpha stays at 1.
                mText.setVisibility(View.GONE);
                mIcon.setImageResource(R.drawable.channel_update_arrow);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // Replaces mAnimatorSet, so a later DPAD_LEFT cancels this hide instead of the finished
        // show.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(textHideAnimator);
        mAnimatorSet.start();
    }

}
