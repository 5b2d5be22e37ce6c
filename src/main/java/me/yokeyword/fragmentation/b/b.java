package me.yokeyword.fragmentation.b;

import android.view.animation.Animation;

import me.yokeyword.fragmentation.SupportFragment;

public class b implements Animation.AnimationListener {
    private SupportFragment a;

    public b(SupportFragment fragment) {
        this.a = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the end is acted on. It calls ao() on the fragment given at construction.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        a.ao();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
