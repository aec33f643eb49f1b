/*
 * Holds the views of the av_editor layout as typed, final fields and offers static factories that
 * inflate that layout or bind an already inflated tree to it. The short inflate and bind overloads
 * pass DataBindingUtil's default component to the deprecated overloads that take a component.
 * Those overloads call ViewDataBinding.inflateInternal or bind with R.layout.av_editor. The
 * constructor receives every view already looked up, and the concrete subclass supplies them.
 */
package com.privodex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.privodex.R;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.ui.CoverImageLayout;

public abstract class AvEditorBinding extends ViewDataBinding {
  @NonNull
  public final Guideline avContentGuideline;

  @NonNull
  public final View avContentLayout;

  @NonNull
  public final Guideline avControlGuideline;

  @NonNull
  public final View avControlLayout;

  @NonNull
  public final CoverImageLayout avFormatCoverLayout;

  @NonNull
  public final View avFullScreenLayout;

  @NonNull
  public final View avOverlayBottomLayout;

  @NonNull
  public final View avOverlayTopLayout;

  @NonNull
  public final View avPlayLayout;

  @NonNull
  public final RootLayout avRootLayout;

  @NonNull
  public final View avTitleLayout;

  /**
   * The binding component and local field count go to ViewDataBinding. The eleven views are then
   * stored exactly as passed, with no lookup or null check of their own.
   */
  protected AvEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline avContentGuideline, View avContentLayout, Guideline avControlGuideline,
      View avControlLayout, CoverImageLayout avFormatCoverLayout, View avFullScreenLayout,
      View avOverlayBottomLayout, View avOverlayTopLayout, View avPlayLayout,
      RootLayout avRootLayout, View avTitleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avContentGuideline = avContentGuideline;
    this.avContentLayout = avContentLayout;
    this.avControlGuideline = avControlGuideline;
    this.avControlLayout = avControlLayout;
    this.avFormatCoverLayout = avFormatCoverLayout;
    this.avFullScreenLayout = avFullScreenLayout;
    this.avOverlayBottomLayout = avOverlayBottomLayout;
    this.avOverlayTopLayout = avOverlayTopLayout;
    this.avPlayLayout = avPlayLayout;
    this.avRootLayout = avRootLayout;
    this.avTitleLayout = avTitleLayout;
  }

  @NonNull
  public static AvEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new tree is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AvEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated tree is added to root; with a null root nothing is
    // attached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AvEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.av_editor and returns the binding created for it, typed as
    // AvEditorBinding.
    return ViewDataBinding.<AvEditorBinding>inflateInternal(inflater, R.layout.av_editor, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static AvEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Same path with a null parent and attachToRoot false.
    return ViewDataBinding.<AvEditorBinding>inflateInternal(inflater, R.layout.av_editor, null, false, component);
  }

  public static AvEditorBinding bind(@NonNull View view) {
    // For a tree already inflated from av_editor; view must be its root.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AvEditorBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view's layout is av_editor, since bind resolves the binding class from that
    // layout id.
    return (AvEditorBinding)bind(component, view, R.layout.av_editor);
  }
}
