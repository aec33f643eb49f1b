/*
 * Finds the views of av_editor by id and hands them to AvEditorBinding. A static table gives each
 * id a slot in an 11-element array that mapBindings fills by walking the root, with slot 0 holding
 * the root itself. No variables or observable fields are declared. The dirty-flag cycle, where
 * invalidateAll sets a flag and requests a rebind and executeBindings clears it, therefore never
 * writes to any view.
 */
package com.privodex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.privodex.R;

public class AvEditorBindingImpl extends AvEditorBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers here must match the indices read in the private constructor. Index 0 is the
        // root and is not listed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.av_title_layout, 1);
        sViewsWithIds.put(R.id.av_overlay_top_layout, 2);
        sViewsWithIds.put(R.id.av_overlay_bottom_layout, 3);
        sViewsWithIds.put(R.id.av_control_layout, 4);
        sViewsWithIds.put(R.id.av_content_layout, 5);
        sViewsWithIds.put(R.id.av_play_layout, 6);
        sViewsWithIds.put(R.id.av_full_screen_layout, 7);
        sViewsWithIds.put(R.id.av_control_guideline, 8);
        sViewsWithIds.put(R.id.av_content_guideline, 9);
        sViewsWithIds.put(R.id.av_format_cover_layout, 10);
    }

    public AvEditorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array size: the root at index 0 plus the ten ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private AvEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. Each cast takes the slot its id
        // was given; for example, av_content_guideline in slot 9 becomes avContentGuideline.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (android.view.View) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (android.view.View) bindings[4]
            , (com.privodex.ui.CoverImageLayout) bindings[10]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[6]
            , (com.privodex.av.edit.ui.RootLayout) bindings[0]
            , (android.view.View) bindings[1]
            );
        // Clears the root's tag. setRootTag then records this binding on the root so it can be
        // looked up from the view later.
        this.avRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks the binding stale, and requestRebind schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from an invalidation until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is reported as set and the value is discarded, as the layout declares no
        // variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags; no view receives a value.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
