/*
 * Resolves this library's data-binding layout to its binding class, by resource id in
 * getDataBinder and by root tag in getLayoutId. getDataBinder first maps the resource id to a
 * small internal number through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before
 * it builds NuiPrimaryPlatformSelectionViewBinding. convertBrIdToString names binding variable
 * ids, and collectDependencies hands back the base-adapters mapper for the merged chain.
 */
package com.callalin.platform.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.platform.ui.databinding.NuiPrimaryPlatformSelectionViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The platform UI library's mapper: it binds layout nui_primary_platform_selection_view.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for an unknown key, and
   * getDataBinder reads 0 as a layout this mapper does not know.
   */
  private static final int LAYOUT_NUIPRIMARYPLATFORMSELECTIONVIEW = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nui_primary_platform_selection_view, LAYOUT_NUIPRIMARYPLATFORMSELECTIONVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id from another module maps to 0, skips the tag checks and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (localizedLayoutId == LAYOUT_NUIPRIMARYPLATFORMSELECTIONVIEW) {
        // Only the variant 0 tag matches; any other tag on this layout throws rather than binding
        // views from a different layout.
        if ("layout/nui_primary_platform_selection_view_0".equals(tag)) {
          return new NuiPrimaryPlatformSelectionViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for nui_primary_platform_selection_view is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example, "layout/nui_primary_platform_selection_view_0" gives
    // R.layout.nui_primary_platform_selection_view, and any other tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localizedId) {
    String tmpVal = InnerBrLookup.sKeys.get(localizedId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/nui_primary_platform_selection_view_0", R.layout.nui_primary_platform_selection_view);
    }
  }
}
