/*
 * Holds state shared with a mediation adapter: two boolean flags, an extras Bundle, views and an h
 * value, plus overridable hooks that do nothing here. c() returns the same Bundle instance each
 * time, so callers can add extras to it directly.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.cet;

@cet
public class f {
    protected boolean a;
    protected boolean b;
    protected View d;
    private View e;
    private com.google.android.gms.ads.h f_3;
    private boolean g;
    protected Bundle c = new Bundle();

    // Overridable hooks; they do nothing by default.
    public void a(View view) {
    }

    public final void a(com.google.android.gms.ads.h value) {
        this.f_3 = value;
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public void b(View view) {
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public void c(View view) {
    }

    /**
     * Unlike f(), d() is not final, so subclasses may return a different view.
     */
    public View d() {
        return this.d;
    }

    public void e() {
    }

    public final View f() {
        return this.e;
    }

    public final com.google.android.gms.ads.h g() {
        return this.f_3;
    }

    public boolean h() {
        return this.g;
    }
}
