/*
 * Turns the four resource ids of a FragmentAnimator into loaded Animation objects once, at
 * construction, and keeps them in public fields for fragment code to read. The two no-op
 * animations are built lazily and cached, so repeated calls hand back the same object.
 */
package me.yokeyword.fragmentation.helper.internal;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.yokeyword.fragmentation.R;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public final class AnimatorHelper {
    private Context context;
    private FragmentAnimator fragmentAnimator;

    /**
     * When several ids are zero these fields hold the same noneAnim object, so a change made
     * through one shows in the others.
     */
    public Animation enterAnim, exitAnim, popEnterAnim, popExitAnim;
    private Animation noneAnim, noneAnimFixed;

    /**
     * Resolves all four animations up front, so fragmentAnimator must be non-null.
     */
    public AnimatorHelper(Context context, FragmentAnimator fragmentAnimator) {
        // The context is assigned before the init calls because each one loads a resource or calls
        // getNoneAnim(), and both need it.
        this.context = context;
        this.fragmentAnimator = fragmentAnimator;
        this.initEnterAnim();
        this.initExitAnim();
        this.initPopEnterAnim();
        this.initPopExitAnim();
    }

    public Animation getNoneAnim() {
        if (noneAnim == null) {
            noneAnim = AnimationUtils.loadAnimation(context, R.anim.no_anim);
        }
        return noneAnim;
    }

    public Animation getNoneAnimFixed() {
        if (noneAnimFixed == null) {
            // An anonymous Animation with no overrides, made in code rather than loaded from a
            // resource.
            noneAnimFixed = new Animation() {};
        }
        return noneAnimFixed;
    }

    /**
     * A zero id means no resource was given, so this falls back to the shared getNoneAnim() result.
     */
    private Animation initEnterAnim() {
        if (fragmentAnimator.getEnter() == 0) {
            enterAnim = getNoneAnim();
        } else {
            // Each non-zero id is loaded afresh, so ids that are set give separate Animation
            // objects per helper.
            enterAnim = AnimationUtils.loadAnimation(context, fragmentAnimator.getEnter());
        }
        return enterAnim;
    }

    private Animation initExitAnim() {
        if (fragmentAnimator.getExit() == 0) {
            exitAnim = getNoneAnim();
        } else {
            exitAnim = AnimationUtils.loadAnimation(context, fragmentAnimator.getExit());
        }
        return exitAnim;
    }

    private Animation initPopEnterAnim() {
        if (fragmentAnimator.getPopEnter() == 0) {
            popEnterAnim = getNoneAnim();
        } else {
            popEnterAnim = AnimationUtils.loadAnimation(context, fragmentAnimator.getPopEnter());
        }
        return popEnterAnim;
    }

    /**
     * Unlike the other three, a zero id here loads pop_exit_no_anim instead of reusing getNoneAnim().
     */
    private Animation initPopExitAnim() {
        if (fragmentAnimator.getPopExit() == 0) {
            popExitAnim = AnimationUtils.loadAnimation(context, R.anim.pop_exit_no_anim);
        } else {
            popExitAnim = AnimationUtils.loadAnimation(context, fragmentAnimator.getPopExit());
        }
        return popExitAnim;
    }
}
