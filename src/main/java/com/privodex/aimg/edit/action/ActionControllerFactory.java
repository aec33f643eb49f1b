/*
 * Builds edit action controllers for an ActionType. Callers first set the shared edit layout,
 * zoomable image layout, listener and adapter, then call newControllerWithActionType. That method
 * gets a controller from actionControllerClassWithActionTag, initialises it with the two layouts,
 * and passes it to the completion callback once init runs the supplied Runnable. release drops all
 * four references.
 */
package com.privodex.aimg.edit.action;

import android.content.Context;

import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.ui.zoom.ImageZoomLayout;

public class ActionControllerFactory {

    public EditLayout editLayout;
    public ImageZoomLayout imageLayout;
    public ActionController.OnActionControllerListener listener;
    public ActionController.Adapter adapter;


    public void setEditLayout(EditLayout editLayout) {
        this.editLayout = editLayout;
    }

    public void setImageLayout(ImageZoomLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

    public void setOnActionControlListener(ActionController.OnActionControllerListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ActionController.Adapter adapter) {
        this.adapter = adapter;
    }

    public void release() {
        editLayout = null;
        imageLayout = null;
        listener = null;
        adapter = null;
    }


    /**
     * init reads the layout fields as they stand at call time, so the setters must run first. A
     * null lookup result means nothing happens and completion is never called.
     */
    public void newControllerWithActionType(Context context, ActionType actionType, final ControllerRunnable completion) {

        final ActionController finalController = actionControllerClassWithActionTag(context, actionType);
        if(finalController != null) {

            finalController.init(editLayout, imageLayout, new Runnable() {
                @Override
                public void run() {

                    if(completion != null) {
                        completion.run(finalController);
                    }

                }
            });

        }

    }


    /**
     * Returns null in this class, so controllers only come from an override of this public method.
     */
    public ActionController actionControllerClassWithActionTag(Context context, ActionType actionType) {

        return null;

    }





    public interface ControllerRunnable {
        void run(ActionController controller);
    }

}
