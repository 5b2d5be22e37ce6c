package me.yokeyword.fragmentation.a;

import android.os.Parcel;
import android.os.Parcelable;

import me.yokeyword.fragmentation.b_2;

/**
 * Parcelable variant whose default constructor fills all four fields from the named v_fragment
 * resources.
 */
public class a_2 extends b implements Parcelable {

    public a_2() {
        a = b_2.a_2.v_fragment_enter;
        b = b_2.a_2.v_fragment_exit;
        c = b_2.a_2.v_fragment_pop_enter;
        d = b_2.a_2.v_fragment_pop_exit;
    }

    /**
     * Restores state entirely through super, so it mirrors writeToParcel.
     */
    protected a_2(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this public static final field to be named CREATOR for unparceling.
     */
    public static final Creator<a_2> CREATOR = new Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in);
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };
}
