package me.yokeyword.fragmentation.helper.internal;

import android.view.animation.Animation;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Keeps a strong reference to the fragment for as long as the animation holds this listener.
 */
public class EnterAnimListener implements Animation.AnimationListener {
    private SupportFragment fragment;

    public EnterAnimListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the end is acted on. It calls notifyEnterAnimEnd() on the fragment given at construction.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.notifyEnterAnimEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
