/*
 * Hosts the editor. onCreate adds a full-size fragment container to the app layout, registers it
 * with FragmentService and posts the editor's creation to the container, passing on the optional
 * "init-action" string from the launching intent. The editor is built from the picker's selected
 * assets, registered as an option, instantiated by reflection from defaultClass and placed in the
 * container. onResume and the back key are forwarded to the editor. onDestroy undoes the
 * registrations in roughly the reverse order of onCreate.
 */
package com.privodex.av.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.support.picker.PickerService;
import com.privodex.R;
import com.privodex.app.AppActivity;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppFragmentContainer;
import com.privodex.av.edit.service.FragmentService;
import com.privodex.ui.guide.GuideManager;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends AppActivity {

    // ------------------------------------------------------------------------------------------------ //
    // Variable
    // ------------------------------------------------------------------------------------------------ //

    private static final String TAG = "EditActivity";

    /**
     * Container whose id is FragmentService.CONTAINER_ID, so the service places fragments in it.
     */
    protected AppFragmentContainer mEditLayout = null;
    protected EditorBase           mEditor     = null;

    /**
     * Removed in onDestroy; it is not assigned in this class.
     */
    protected View.OnLayoutChangeListener mOnLayoutChangeListener = null;

	// ------------------------------------------------------------------------------------------------ //
	// Lifecycles
	// ------------------------------------------------------------------------------------------------ //

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // onCreateEditBefore runs before any layout exists, so subclasses can prepare state there.
        super.onCreate(savedInstanceState);

        // variable
        onCreateEditBefore(savedInstanceState);

        // guide
        GuideManager.pushManager(this);

        // action
        Intent intent = getIntent();

        String action = null;
        // Stays null when the intent has no "init-action" extra.
        if (intent.hasExtra("init-action")) {
            action = intent.getStringExtra("init-action");
        }

        // edit layout
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                         ViewGroup.LayoutParams.MATCH_PARENT);

        mEditLayout = new AppFragmentContainer(this);
        mEditLayout.setId(FragmentService.CONTAINER_ID);
        mEditLayout.setLayoutParams(layoutParams);

        mAppActivityLayout.setBackgroundResource(R.color.av_editor_background);
        mAppActivityLayout.addView(mEditLayout);

        FragmentService.service().register(getSupportFragmentManager(), mAppActivityLayout);

        // action is assigned twice, so it is not effectively final and cannot be captured by the
        // anonymous Runnable; startAction is its final copy. Posting runs the editor's creation on
        // a later turn of the view's message queue, after onCreate returns.
        String startAction = action;
        mEditLayout.post(new Runnable() {
            @Override
            public void run() {
                onCreateEditLayout(savedInstanceState, startAction);
            }
        });

        // Paired with resetCurrentActivity at the end of onDestroy.
        GlobalControl.setCurrentActivity(this);

    }

    protected void onCreateEditBefore(Bundle savedInstanceState) {

    }

    /**
     * The mEditor check stops a second editor from being created if this runs again.
     */
    protected void onCreateEditLayout(Bundle savedInstanceState, String action) {

        // main
        if (mEditor == null) {
            createEditor(action);
        }

    }

    @Override
    protected void onDestroy() {

        // Fragment
        FragmentService.service().unregister(getSupportFragmentManager());

        // Layout
        AppActivityLayout.changeAttachingLayout(null);
        // mAppActivityLayout is checked before use, while the attaching layout is cleared
        // unconditionally.
        if (mAppActivityLayout != null) {
            mAppActivityLayout.removeView(mEditLayout);
            mAppActivityLayout.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        mEditor = null;
        mEditLayout = null;
        mOnLayoutChangeListener = null;

        // Balances pushManager from onCreate.
        GuideManager.popManager(this);

        // next
        super.onDestroy();

        // remove current activity from global control
        GlobalControl.resetCurrentActivity(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mEditor != null) {
            mEditor.onResume();
        }

    }

    @Override
    public void onBackPressed() {

        // The default back behavior runs only when there is no editor or the editor does not
        // handle the press.
        if (mEditor == null ||
                (mEditor != null && mEditor.dispatchBackPressed()) == false) {
            super.onBackPressed();
        }

    }

	// ------------------------------------------------------------------------------------------------ //
	// Main Fragment
	// ------------------------------------------------------------------------------------------------ //

    protected void createEditor(String action) {

        // The option must be registered before defaultObject instantiates the editor, because the
        // new editor reads it.
        EditorBase.InitialOption editorOption = new EditorBase.InitialOption();
        editorOption.action = action;

        // create editor option
        createEditorOption(editorOption);

        // create action & option
        Editor.registerOption(editorOption);
        mEditor = defaultObject();

        FragmentService.service().replaceContainer(mEditor);

    }

    protected void createEditorOption(EditorBase.InitialOption option) {
        // The clips are the assets the picker handed over, in their order, opened from the store.
        List<Clip> clips = new ArrayList<>();
        for (Asset asset : PickerService.service().selectedItemList) clips.add(new AssetClip(new OptionMap("asset", Asset.valueOf(this, asset.id, asset.type))));
        // One AssetClip per picked asset, combined into a track with the default ratio.
        option.track = new MultiTrack(clips, AGRatio.defaults(), 720);
    }

    /**
     * Returns null when defaultClass is not an EditorBase type, and falls back to a plain
     * EditorBase when instantiation or access fails.
     */
    public EditorBase defaultObject() {

        if (EditorBase.class.isAssignableFrom(defaultClass())) {

            EditorBase object = null;
            try {

                object = (EditorBase) defaultClass().newInstance();

            } catch (InstantiationException e) {

                e.printStackTrace();

            } catch (IllegalAccessException e) {

                e.printStackTrace();

            } finally {

                if (object != null) {
                    return object;
                }

            }

            return new EditorBase();

        }

        return null;

    }

    /**
     * Subclasses return their editor type here. It needs an accessible no-argument constructor.
     */
    public Class defaultClass() {

        return Editor.class;

    }

}
