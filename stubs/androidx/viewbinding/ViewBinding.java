package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX's view-binding interface (androidx.databinding:viewbinding, a dependency
 * of the Balloon tooltip library that no reachable registry serves): a binding hands back the root
 * view of the layout it was made from. Balloon's own layout bindings implement it, and javac needs
 * it to resolve Balloon.Builder.setLayout.
 */
public interface ViewBinding {
    View getRoot();
}
