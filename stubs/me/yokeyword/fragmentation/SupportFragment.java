// Stand-in for the fragmentation library's me.yokeyword.fragmentation.SupportFragment: only the hook
// the enter-animation listener calls when the animation ends.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
    public void notifyEnterAnimEnd() {
    }
}
