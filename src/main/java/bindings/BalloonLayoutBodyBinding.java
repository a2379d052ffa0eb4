/*
 * Binds the Balloon library's balloon_layout_body layout to typed fields. inflate builds the view
 * tree and can attach it to a parent, then bind finds the five child views by id. If any child is
 * missing, bind throws a NullPointerException naming the first missing id, so a layout mismatch
 * fails at bind time rather than on first use.
 */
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
 * View references for the Balloon tooltip body layout (balloon_layout_body); the root FrameLayout
 * is also exposed as container.
 */
public final class BalloonLayoutBodyBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView balloonArrow;

  @NonNull
  public final RadiusLayout balloonCard;

  @NonNull
  public final FrameLayout balloonContent;

  @NonNull
  public final VectorTextView balloonText;

  @NonNull
  public final FrameLayout balloonWrapper;

  public BalloonLayoutBodyBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull AppCompatImageView balloonArrow, @NonNull RadiusLayout balloonCard,
      @NonNull FrameLayout balloonContent, @NonNull VectorTextView balloonText,
      @NonNull FrameLayout balloonWrapper) {
    this.rootView = rootView;
    this.container = container;
    this.balloonArrow = balloonArrow;
    this.balloonCard = balloonCard;
    this.balloonContent = balloonContent;
    this.balloonText = balloonText;
    this.balloonWrapper = balloonWrapper;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalloonLayoutBodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent's layout params apply, then added by hand.
    // When attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.balloon_layout_body, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalloonLayoutBodyBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before the search, so a break leaves the block with id naming the
    // view that was missing. Only the path where every view is found returns from inside the
    // block.
    missingId: {
      // The root must be a FrameLayout or this cast throws ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.balloon_arrow;
      AppCompatImageView balloonArrow = rootView.findViewById(id);
      if (balloonArrow == null) {
        break missingId;
      }

      id = R.id.balloon_card;
      RadiusLayout balloonCard = rootView.findViewById(id);
      if (balloonCard == null) {
        break missingId;
      }

      id = R.id.balloon_content;
      FrameLayout balloonContent = rootView.findViewById(id);
      if (balloonContent == null) {
        break missingId;
      }

      id = R.id.balloon_text;
      VectorTextView balloonText = rootView.findViewById(id);
      if (balloonText == null) {
        break missingId;
      }

      id = R.id.balloon_wrapper;
      FrameLayout balloonWrapper = rootView.findViewById(id);
      if (balloonWrapper == null) {
        break missingId;
      }

      return new BalloonLayoutBodyBinding((FrameLayout) rootView, container, balloonArrow, balloonCard,
          balloonContent, balloonText, balloonWrapper);
    }
    // getResourceName gives the full "package:type/entry" name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
