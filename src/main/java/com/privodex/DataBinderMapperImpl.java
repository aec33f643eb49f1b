/*
 * Maps the two data-bound layouts to their generated binding classes. getDataBinder looks a layout
 * resource ID up in INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag string and builds the
 * matching binding. getLayoutId goes the other way, from a tag to a resource ID. Layouts it does
 * not know yield null or 0, and the base-adapters mapper returned by collectDependencies is also
 * consulted.
 */
package com.privodex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.privodex.databinding.AvEditorBindingImpl;
import com.privodex.databinding.AvPickerActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_AVEDITOR = 1;

  private static final int LAYOUT_AVPICKERACTIVITY = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, which is why the internal codes start at 1 and
   * why 0 below means the layout is not one of these two.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.privodex.R.layout.av_editor, LAYOUT_AVEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.privodex.R.layout.av_picker_activity, LAYOUT_AVPICKERACTIVITY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AVEDITOR: {
          // The tag must match exactly, including the _0 suffix; a view tagged for some other
          // layout fails with IllegalArgumentException rather than returning null.
          if ("layout/av_editor_0".equals(tag)) {
            return new AvEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for av_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_AVPICKERACTIVITY: {
          if ("layout/av_picker_activity_0".equals(tag)) {
            return new AvPickerActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for av_picker_activity is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only checks that the first root view carries a tag; no binding is built from a view array,
    // so every path returns null.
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
    // Example: "layout/av_picker_activity_0" gives R.layout.av_picker_activity, and an unknown tag
    // gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any ID other than 0, which maps to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/av_editor_0", com.privodex.R.layout.av_editor);
      sKeys.put("layout/av_picker_activity_0", com.privodex.R.layout.av_picker_activity);
    }
  }
}
