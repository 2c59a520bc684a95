/*
 * Gives typed access to the seven child views of the range seeker bar layout. inflate builds the
 * layout and passes its root to bind, which looks up each required child by id in a fixed order.
 * The first id it cannot find stops the lookup and becomes a NullPointerException naming that id,
 * so a binding that is returned holds every view.
 */
package io.lorralor.sdk.sectionsurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.sectionsurvey.R;

/**
 * View binding of layout mtk_range_seeker_bar_layout.
 */
public final class MtkRangeSeekerBarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dotLayout;

  @NonNull
  public final TextView highLabel;

  @NonNull
  public final TextView lowLabel;

  @NonNull
  public final TextView middleLabel;

  @NonNull
  public final LinearLayout numLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final FrameLayout seekerBarContainer;

  private MtkRangeSeekerBarLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dotLayout,
      @NonNull TextView highLabel, @NonNull TextView lowLabel, @NonNull TextView middleLabel,
      @NonNull LinearLayout numLayout, @NonNull SeekBar seekBar, @NonNull FrameLayout seekerBarContainer) {
    this.rootView = rootView;
    this.dotLayout = dotLayout;
    this.highLabel = highLabel;
    this.lowLabel = lowLabel;
    this.middleLabel = middleLabel;
    this.numLayout = numLayout;
    this.seekBar = seekBar;
    this.seekerBarContainer = seekerBarContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the view that bind received, for use with setContentView or for adding to a parent.
    return rootView;
  }

  @NonNull
  public static MtkRangeSeekerBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets a parent supply the layout params; the root is added
    // afterwards, and attachToParent true needs a parent to add it to.
    View root = inflater.inflate(R.layout.mtk_range_seeker_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkRangeSeekerBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labelled block, with id still holding the id that was
    // not found.
    missingId: {
      id = R.id.dot_layout;
      LinearLayout dotLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotLayout == null) {
        break missingId;
      }

      id = R.id.high_label;
      TextView highLabel = ViewBindings.findChildViewById(rootView, id);
      if (highLabel == null) {
        break missingId;
      }

      id = R.id.low_label;
      TextView lowLabel = ViewBindings.findChildViewById(rootView, id);
      if (lowLabel == null) {
        break missingId;
      }

      id = R.id.middle_label;
      TextView middleLabel = ViewBindings.findChildViewById(rootView, id);
      if (middleLabel == null) {
        break missingId;
      }

      id = R.id.num_layout;
      LinearLayout numLayout = ViewBindings.findChildViewById(rootView, id);
      if (numLayout == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seeker_bar_container;
      FrameLayout seekerBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekerBarContainer == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout, which is the type getRoot
      // returns.
      return new MtkRangeSeekerBarLayoutBinding((LinearLayout) rootView, dotLayout, highLabel, lowLabel,
          middleLabel, numLayout, seekBar, seekerBarContainer);
    }
    // getResourceName turns the id into its full package:type/entry name, for example one ending
    // in id/seek_bar, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
