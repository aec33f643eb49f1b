/*
 * Holds the one FrameLayout with an id in the av_picker_activity layout, with static inflate and
 * bind factories. The short overloads supply DataBindingUtil's default component to the deprecated
 * component overloads. Those overloads inflate or bind R.layout.av_picker_activity through
 * ViewDataBinding and cast the result to this type.
 */
package com.privodex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privodex.R;

public abstract class AvPickerActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout avPickerAlbumFragmentContainer;

  /**
   * The subclass looks the container up; it is stored once and never reassigned.
   */
  protected AvPickerActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout avPickerAlbumFragmentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avPickerAlbumFragmentContainer = avPickerAlbumFragmentContainer;
  }

  @NonNull
  public static AvPickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the tree unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AvPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the tree is added to root, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AvPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.av_picker_activity and returns its binding.
    return ViewDataBinding.<AvPickerActivityBinding>inflateInternal(inflater, R.layout.av_picker_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AvPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path with a null parent and attachToRoot false.
    return ViewDataBinding.<AvPickerActivityBinding>inflateInternal(inflater, R.layout.av_picker_activity, null, false, component);
  }

  public static AvPickerActivityBinding bind(@NonNull View view) {
    // view must be the root of a tree inflated from av_picker_activity.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AvPickerActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // bind picks the binding class from the layout id, which is what makes this cast hold.
    return (AvPickerActivityBinding)bind(component, view, R.layout.av_picker_activity);
  }
}
