/*
 * Collects ViewModel initializers, each keyed by its class, and turns them into one
 * ViewModelProvider.Factory. Add every initializer before calling build, which copies the current
 * list into a ViewModelFactory.
 */
package app.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

public class ViewModelInitializerBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    public fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: CreationExtras) -> T
    ) {
        initializers.add(
            ViewModelInitializer(clazz.java, initializer)
        )
    }

    public fun build(): ViewModelProvider.Factory {
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
