// Stand-in for the fragmentation library's resource class (me.yokeyword.fragmentation R, shrunk to b_2):
// the anim ids the animator classes read, pointed at the app's own anims.
package me.yokeyword.fragmentation;

import com.ixbetec.creatorpkg.R;

public final class b_2 {
    public static final class a_2 {
        public static final int v_fragment_enter = R.anim.v_fragment_enter;
        public static final int v_fragment_exit = R.anim.v_fragment_exit;
        public static final int v_fragment_pop_enter = R.anim.v_fragment_pop_enter;
        public static final int v_fragment_pop_exit = R.anim.v_fragment_pop_exit;
        public static final int no_anim = R.anim.no_anim;
        public static final int pop_exit_no_anim = R.anim.pop_exit_no_anim;
    }
}
