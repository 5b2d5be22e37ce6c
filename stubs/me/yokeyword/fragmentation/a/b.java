// Stand-in for the fragmentation library's fragment animator (me.yokeyword.fragmentation.anim.FragmentAnimator,
// shrunk to a.b): four anim ids (enter, exit, pop enter, pop exit), parcelled in that order.
package me.yokeyword.fragmentation.a;

import android.os.Parcel;

public class b {
    protected int a, b, c, d;

    public b() {
    }

    protected b(Parcel in) {
        a = in.readInt();
        b = in.readInt();
        c = in.readInt();
        d = in.readInt();
    }

    public int a() {
        return a;
    }

    public int b() {
        return b;
    }

    public int c() {
        return c;
    }

    public int d() {
        return d;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b);
        dest.writeInt(c);
        dest.writeInt(d);
    }
}
