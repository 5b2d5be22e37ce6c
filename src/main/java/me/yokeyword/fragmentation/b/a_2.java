package me.yokeyword.fragmentation.b;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import me.yokeyword.fragmentation.b_2;

public final class a_2 {
    private Context g;
    private me.yokeyword.fragmentation.a.b h;

    public Animation a, b, c, d;
    private Animation e, f;

    /**
     * Resolves all four animations up front, so animArgs must be non-null.
     */
    public a_2(Context context, me.yokeyword.fragmentation.a.b animArgs) {
        this.g = context;
        this.h = animArgs;
        this.c();
        this.d();
        this.e();
        this.f();
    }

    /**
     * Loaded once and reused, so every zero id shares this one Animation object.
     */
    public Animation a() {
        if (e == null) {
            e = AnimationUtils.loadAnimation(g, b_2.a_2.no_anim);
        }
        return e;
    }

    public Animation b() {
        if (f == null) {
            // Anonymous Animation with no overrides, created on first call and cached.
            f = new Animation() {};
        }
        return f;
    }

    /**
     * A zero id means no resource was given, so this falls back to the shared a() result.
     */
    private Animation c() {
        if (h.a() == 0) {
            a = a();
        } else {
            a = AnimationUtils.loadAnimation(g, h.a());
        }
        return a;
    }

    private Animation d() {
        if (h.b() == 0) {
            b = a();
        } else {
            b = AnimationUtils.loadAnimation(g, h.b());
        }
        return b;
    }

    private Animation e() {
        if (h.c() == 0) {
            c = a();
        } else {
            c = AnimationUtils.loadAnimation(g, h.c());
        }
        return c;
    }

    /**
     * Unlike the other three, a zero id here loads pop_exit_no_anim instead of reusing a().
     */
    private Animation f() {
        if (h.d() == 0) {
            d = AnimationUtils.loadAnimation(g, b_2.a_2.pop_exit_no_anim);
        } else {
            d = AnimationUtils.loadAnimation(g, h.d());
        }
        return d;
    }
}
