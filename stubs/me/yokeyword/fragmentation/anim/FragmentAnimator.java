// Stand-in for the fragmentation library's me.yokeyword.fragmentation.anim.FragmentAnimator: four anim
// ids (enter, exit, pop enter, pop exit), parcelled in that order.
package me.yokeyword.fragmentation.anim;

import android.os.Parcel;

/**
 * This class is not Parcelable, unlike the library's.
 */
public class FragmentAnimator {
    protected int enter, exit, popEnter, popExit;

    public FragmentAnimator() {
    }

    protected FragmentAnimator(Parcel in) {
        enter = in.readInt();
        exit = in.readInt();
        popEnter = in.readInt();
        popExit = in.readInt();
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enter);
        dest.writeInt(exit);
        dest.writeInt(popEnter);
        dest.writeInt(popExit);
    }
}
