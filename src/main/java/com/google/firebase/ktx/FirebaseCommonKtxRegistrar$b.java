/*
 * Turns the executor registered under the Lightweight qualifier into a coroutine dispatcher. The
 * registrar passes the shared instance in a to the Lightweight dispatcher component, and the
 * container calls create to build that dispatcher.
 */
package com.google.firebase.ktx;

import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class FirebaseCommonKtxRegistrar$b<T> implements ComponentFactory {
    public static final FirebaseCommonKtxRegistrar$b a = new FirebaseCommonKtxRegistrar$b<>();

    @Override // com.google.firebase.components.ComponentFactory
    public final CoroutineDispatcher create(ComponentContainer container) {
        Object executor = container.get(Qualified.qualified(Lightweight.class, Executor.class));
        // A null lookup result throws here, before the cast and the wrap.
        Intrinsics.checkNotNullExpressionValue(executor, "c.get(Qualified.qualifie…a, Executor::class.java))");
        return ExecutorsKt.from((Executor) executor);
    }
}
