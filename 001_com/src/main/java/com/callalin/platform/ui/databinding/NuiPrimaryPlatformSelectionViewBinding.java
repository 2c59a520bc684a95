/*
 * Keeps a dirty flag that setIsLandscape, observable changes and invalidateAll set, and that
 * executeBindings clears when it applies the current value. The constructor finds each child view
 * once and registers one observable slot. Every access to the flag takes the binding's own lock.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.R;

/**
 * Data binding of layout nui_primary_platform_selection_view. Its one variable, isLandscape, lays
 * the two options side by side when true and stacked otherwise.
 */
public class NuiPrimaryPlatformSelectionViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final LinearLayout nexonLayout;

  @NonNull
  public final TextView nexonTextView;

  @NonNull
  public final LinearLayout platformOptionsLayout;

  @NonNull
  public final TextView selectionMessage;

  @NonNull
  public final ImageView steamConsoleIconImageView;

  @NonNull
  public final LinearLayout steamConsolePlatformLayout;

  @NonNull
  public final TextView steamConsolePlatformTextView;

  @Nullable
  private ObservableBoolean mIsLandscape;

  private boolean dirty = true;

  public NuiPrimaryPlatformSelectionViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 1 is the number of observable slots; slot 0 holds the isLandscape field.
    super(bindingComponent, root, 1);
    alertMessage = root.findViewById(R.id.alertMessage);
    cancelButton = root.findViewById(R.id.cancelButton);
    confirmButton = root.findViewById(R.id.confirmButton);
    nexonLayout = root.findViewById(R.id.nexonLayout);
    nexonTextView = root.findViewById(R.id.nexonTextView);
    platformOptionsLayout = root.findViewById(R.id.platformOptionsLayout);
    selectionMessage = root.findViewById(R.id.selectionMessage);
    steamConsoleIconImageView = root.findViewById(R.id.steamConsoleIconImageView);
    steamConsolePlatformLayout = root.findViewById(R.id.steamConsolePlatformLayout);
    steamConsolePlatformTextView = root.findViewById(R.id.steamConsolePlatformTextView);
    // The plain tag held the layout marker that DataBinderMapperImpl checks; it is cleared here,
    // and setRootTag then links the root to this binding.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setIsLandscape(@Nullable ObservableBoolean isLandscape) {
    // updateRegistration stops listening to the observable that was in slot 0 and starts on the
    // new one, so only the current field reaches onFieldChange.
    updateRegistration(0, isLandscape);
    mIsLandscape = isLandscape;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId == 0) {
      synchronized (this) {
        dirty = true;
      }
      // Returning true makes the runtime schedule a rebind; other slot ids return false.
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // isLandscape is set only through setIsLandscape, so every variable id is reported as unknown.
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirty;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flag is cleared before the field is read, so a change that arrives during the read
      // sets the binding dirty again instead of being lost.
      dirty = false;
    }
    // A null field counts as portrait, so the options stack vertically.
    boolean landscape = mIsLandscape != null && mIsLandscape.get();
    platformOptionsLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
  }
}
