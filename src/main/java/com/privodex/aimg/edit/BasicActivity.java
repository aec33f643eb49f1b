/*
 * Hosts an editor in a full-screen layout. In onPreCreate it pushes a guide manager, builds a blue
 * ControlBaseLayout sized to the global content size, creates the editor reflectively from
 * defaultEditorClass, and feeds the menu bars' enter and exit animators into a fade window
 * transition. Subclasses customize it through the editor class, the front and back hooks and
 * useTransition. Back presses and new intents go to the editor, and onDestroy tears down in
 * reverse order: editor first, then the guide manager.
 */
package com.privodex.aimg.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.transition.AnimatorFade;
import com.privodex.ui.guide.GuideManager;
import com.pelratec.control.app.ControlActivity;
import com.pelratec.control.ui.ControlBaseLayout;

public class BasicActivity extends ControlActivity implements BasicEditor.OnEditorCallback {

    private static String TAG = "BasicActivity";

    public BasicEditor editor;

    // Make editor

    protected Class defaultEditorClass() {
        // The returned class must be a BasicEditor subtype with an accessible no-argument
        // constructor, because initEditor instantiates it with newInstance and casts the result.
        return BasicEditor.class;
    }

    protected void initEditor(ViewGroup targetLayout, Intent intent) {
        Class clazz = defaultEditorClass();

        try {
            // If instantiation fails, the exception is only printed and editor keeps its previous
            // value.
            editor = (BasicEditor) clazz.newInstance();
            editor.init(this, targetLayout, intent);
            editor.setCallback(this);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * These empty hooks run immediately before and after initEditor in onPreCreate.
     */
    protected void initEditorFront() {}
    protected void initEditorBack() {}

    // Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();

        // Push guide manager

        GuideManager.pushManager(this);

        // Set view

        ControlBaseLayout backLayout = new ControlBaseLayout(this);
        backLayout.setBackgroundColor(Color.BLUE);
        // The layout is measured and laid out exactly to the content size before setContentView,
        // so it already has those dimensions when the editor is initialized inside it.
        backLayout.buildDrawingCache();
        AGSize contentSize = GlobalFeature.getContentSize();
        backLayout.measure(
                View.MeasureSpec.makeMeasureSpec(contentSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(contentSize.height, View.MeasureSpec.EXACTLY));
        backLayout.layout(0, 0, contentSize.width, contentSize.height);
        backLayout.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
        setContentView(backLayout);

        // Init editor and menu

        initEditorFront();
        initEditor(backLayout, getIntent());
        initEditorBack();

        // Add transition

        if (useTransition()) {
            // The transition reads both menu bars from the editor, so the editor must already
            // exist here.
            AnimatorFade fadeTransition = new AnimatorFade();
            fadeTransition.addStartAnimators(editor.topMenuBar.getEnterAnimators());
            fadeTransition.addStartAnimators(editor.bottomMenuBar.getEnterAnimators());
            fadeTransition.addEndAnimators(editor.topMenuBar.getExitAnimators());
            fadeTransition.addEndAnimators(editor.bottomMenuBar.getExitAnimators());
            getWindow().setEnterTransition(fadeTransition);
        }
    }

    protected boolean useTransition() {
        return true;
    }

    @Override
    protected void onDestroy() {

        // Finish editor

        if (editor != null) {
            editor.destroy();
            editor = null;
        }

        // Pop guide manager

        GuideManager.popManager(this);

        super.onDestroy();
    }

    @Override
    protected boolean onDoNewIntent(Intent newIntent) {
        // Both handlers pass the event straight to the editor and return its result.
        return editor.onDoNewIntent(newIntent);
    }

    @Override
    protected boolean onDoBackPressed() {
        return editor.onDoBackPressed();
    }

    // Callback

    @Override
    public void onEditorEvented(BasicEditor jellyEditor, BasicEditor.EventType type) {
        // override
    }

    @Override
    public void onEditorIntented(BasicEditor jellyEditor, Intent intent) {
        // override
    }
}
