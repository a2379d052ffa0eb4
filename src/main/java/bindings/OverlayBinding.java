/*
 * Binds the Balloon library's balloon_layout_overlay layout, whose root is itself the
 * BalloonAnchorOverlayView. For that reason rootView and anchorOverlay are the same object, and
 * bind casts the root instead of searching for children. inflate optionally attaches the view to
 * the parent before binding.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skydoves.balloon.overlay.BalloonAnchorOverlayView;

import com.skydoves.balloon.R;

public final class OverlayBinding {
  @NonNull
  public final BalloonAnchorOverlayView rootView;

  @NonNull
  public final BalloonAnchorOverlayView anchorOverlay;

  public OverlayBinding(@NonNull BalloonAnchorOverlayView rootView,
      @NonNull BalloonAnchorOverlayView anchorOverlay) {
    this.rootView = rootView;
    this.anchorOverlay = anchorOverlay;
  }

  @NonNull
  public BalloonAnchorOverlayView getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.balloon_layout_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBinding bind(@NonNull View rootView) {
    // A null root fails here with a named exception before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    BalloonAnchorOverlayView anchorOverlay = (BalloonAnchorOverlayView) rootView;

    return new OverlayBinding(anchorOverlay, anchorOverlay);
  }
}
