package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.skydoves.balloon.radius.RadiusLayout;
import com.skydoves.balloon.vectortext.VectorTextView;

import com.skydoves.balloon.R;

/**
 * View references for one call theme item; the root FrameLayout is also exposed as container.
 */
public final class LorbeRexItemBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final RadiusLayout radiusLayout;

  @NonNull
  public final FrameLayout badgeLayout;

  @NonNull
  public final VectorTextView textView;

  @NonNull
  public final FrameLayout contentLayout;

  public LorbeRexItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull AppCompatImageView iconView, @NonNull RadiusLayout radiusLayout,
      @NonNull FrameLayout badgeLayout, @NonNull VectorTextView textView,
      @NonNull FrameLayout contentLayout) {
    this.rootView = rootView;
    this.container = container;
    this.iconView = iconView;
    this.radiusLayout = radiusLayout;
    this.badgeLayout = badgeLayout;
    this.textView = textView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LorbeRexItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the inflater does not attach the view, and adds it by
    // hand only when asked; parent must then be non-null.
    View root = inflater.inflate(R.layout.balloon_layout_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LorbeRexItemBinding bind(@NonNull View rootView) {
    // Holds the ID last looked up, so the error below can name the view that was not found.
    int id;
    missingId: {
      // The root itself serves as container, so it must be a FrameLayout or this cast throws.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.balloon_arrow;
      AppCompatImageView iconView = rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.balloon_card;
      RadiusLayout radiusLayout = rootView.findViewById(id);
      if (radiusLayout == null) {
        break missingId;
      }

      id = R.id.balloon_content;
      FrameLayout badgeLayout = rootView.findViewById(id);
      if (badgeLayout == null) {
        break missingId;
      }

      id = R.id.balloon_text;
      VectorTextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.balloon_wrapper;
      FrameLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      return new LorbeRexItemBinding((FrameLayout) rootView, container, iconView, radiusLayout,
          badgeLayout, textView, contentLayout);
    }
    // Reached only through a break, with id still set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
