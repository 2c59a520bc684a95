/*
 * Gives typed access to the date TextView and the four MTKTitleDetailView rows of the app-test
 * status layout. inflate and bind share one path: bind looks up the five ids in order and either
 * returns a binding that holds them all or throws a NullPointerException naming the first id it
 * could not find. Callers therefore never receive a binding with a null view.
 */
package io.lorralor.sharedmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorralor.sdk.common.custom.widget.MTKTitleDetailView;
import io.lorralor.sharedmodule.R;

/**
 * View binding of layout mtk_apptest_status.
 */
public final class MtkApptestStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView apptestStatusDate;

  @NonNull
  public final MTKTitleDetailView apptestStatusDesc;

  @NonNull
  public final MTKTitleDetailView apptestStatusRequired;

  @NonNull
  public final MTKTitleDetailView apptestStatusToday;

  @NonNull
  public final MTKTitleDetailView apptestStatusTotal;

  private MtkApptestStatusBinding(@NonNull LinearLayout rootView, @NonNull TextView apptestStatusDate,
      @NonNull MTKTitleDetailView apptestStatusDesc, @NonNull MTKTitleDetailView apptestStatusRequired,
      @NonNull MTKTitleDetailView apptestStatusToday, @NonNull MTKTitleDetailView apptestStatusTotal) {
    this.rootView = rootView;
    this.apptestStatusDate = apptestStatusDate;
    this.apptestStatusDesc = apptestStatusDesc;
    this.apptestStatusRequired = apptestStatusRequired;
    this.apptestStatusToday = apptestStatusToday;
    this.apptestStatusTotal = apptestStatusTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MtkApptestStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflated view stays the return value; when attachToParent is true it is
    // added to parent afterwards, and parent then must not be null.
    View root = inflater.inflate(R.layout.mtk_apptest_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MtkApptestStatusBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set to the view that was not found,
    // while success returns from inside it.
    missingId: {
      id = R.id.apptest_status_date;
      TextView apptestStatusDate = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusDate == null) {
        break missingId;
      }

      id = R.id.apptest_status_desc;
      // The result is assigned to the declared type, so each id must name a view of that class in
      // the layout; a view of another class fails the cast.
      MTKTitleDetailView apptestStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusDesc == null) {
        break missingId;
      }

      id = R.id.apptest_status_required;
      MTKTitleDetailView apptestStatusRequired = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusRequired == null) {
        break missingId;
      }

      id = R.id.apptest_status_today;
      MTKTitleDetailView apptestStatusToday = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusToday == null) {
        break missingId;
      }

      id = R.id.apptest_status_total;
      MTKTitleDetailView apptestStatusTotal = ViewBindings.findChildViewById(rootView, id);
      if (apptestStatusTotal == null) {
        break missingId;
      }

      return new MtkApptestStatusBinding((LinearLayout) rootView, apptestStatusDate, apptestStatusDesc,
          apptestStatusRequired, apptestStatusToday, apptestStatusTotal);
    }
    // For example, if apptest_status_today is absent, the first three lookups succeed and the
    // message ends in id/apptest_status_today.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
