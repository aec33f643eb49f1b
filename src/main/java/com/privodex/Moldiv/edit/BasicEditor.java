package com.privodex.Moldiv.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.privodex.GlobalPayment;
import com.privodex.Moldiv.edit.action.ActionControllerFactory;
import com.privodex.Moldiv.edit.action.design.doubleexposure.DoubleExposureController;
import com.privodex.Moldiv.edit.action.design.sticker.StickerController;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.texture.TextureManager;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.zoom.ImageZoomLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * MOLDIV basic photo editor class.
 */

public class BasicEditor extends com.privodex.aimg.edit.BasicEditor
{
    /**
     * Fills the shared StoreManager with the preset lists for this editor's filter and texture XML
     * files after base setup has run.
     */
    @Override
    public void init(Activity activity, ViewGroup viewContainerViewGroup, Intent intent)
    {
        super.init(activity, viewContainerViewGroup, intent);

        // Themes and filters are both looked up under getFilterXMLName(), so overriding that name
        // changes which preset lists the store receives.
        StoreManager.getManager().presetThemes = (ArrayList) FilterService.getService().presetThemesMap.get(this.getFilterXMLName());
        StoreManager.getManager().presetFilters = (ArrayList) FilterService.getService().presetFiltersMap.get(this.getFilterXMLName());

        // Texture themes and textures are looked up under getTextureXMLName() in the same way.
        StoreManager.getManager().presetTextureThemes = (ArrayList) TextureManager.getTextureManager().presetTextureThemes.get(this.getTextureXMLName());
        StoreManager.getManager().presetTextures = (ArrayList) TextureManager.getTextureManager().presetTextures.get(this.getTextureXMLName());

    }

    /**
     * Returns action types marked as new.
     */

    @Override
    public ArrayList<ActionType> getNewActionTypes()
    {
        ArrayList<ActionType> newActionTypes = new ArrayList<>();
        // Flags FILTER, TEXT and STICKER as new; each entry should also be in getActionTypes() for
        // the flag to reach a menu item.
        Collections.addAll(newActionTypes, ActionType.FILTER, ActionType.TEXT, ActionType.STICKER); // notice new

        return newActionTypes;
    }

    /**
     * Returns array of ActionType.
     * You can modify return value to enable/disable actions.
     * It is applied to main menu view items.
     *
     * @return array of ActionType.
     */
    @Override
    public ArrayList<ActionType> getActionTypes()
    {
        // This order is the main menu order and must match getImageNames() index for index.
        ArrayList<ActionType> actionTypes = new ArrayList<>();
        Collections.addAll(actionTypes,
                ActionType.SQUARE,
                ActionType.FILTER,
                ActionType.FILM,
                ActionType.TEXTURE,
                ActionType.TEXT,
                ActionType.STICKER,
                ActionType.BLUR,
                ActionType.CROP,
                ActionType.ROTATE,
                ActionType.CLARITY,
                ActionType.EXPOSURE,
                ActionType.COLOR,
                ActionType.VIBRANCE,
                ActionType.HSL,
                ActionType.WHITE_BALANCE,
                ActionType.FADE,
                ActionType.HIGHLIGHTS_SHADOWS,
                ActionType.HIGHLIGHTS_TONE,
                ActionType.SHADOWS_TONE,
                ActionType.SHARPEN,
                ActionType.DOUBLE_EXPOSURE,
                ActionType.MOSAIC
        );

        // SHOP goes first only while premium isn't owned; getImageNames() uses the same check so
        // both lists shift by one together.
        if (this.isShopActionIconShown())
            actionTypes.add(0, ActionType.SHOP);

        return actionTypes;
    }



    /**
     * Returns array of names of action image.
     * It is reflected on the actions list view(main menu view).
     * You can modify return value to change main action icons. Be careful to number of names.
     * (should be same as action types count)
     * these names reflect to edit main view.
     *
     * @return array of names.
     */
    @Override
    public ArrayList<String> getImageNames()
    {
        // One icon name per action type, in the same order as getActionTypes().
        ArrayList<String> imageNames = new ArrayList<>();
        Collections.addAll(imageNames, new String[]
                {
                        "edit_main_square_i",           // SQUARE
                        "edit_main_filter_i",           // FILTER
                        "edit_main_film_i",             // FILM
                        "edit_main_texture_i",          // TEXTURE
                        "edit_main_text_i",             // TEXT
                        "edit_main_sticker_i",          // STICKER
                        "edit_main_blur_i",             // BLUR
                        "edit_main_crop_i",             // CROP
                        "edit_main_rotate_i",           // ROTATE
                        "edit_main_clarity_i",          // CLARITY
                        "edit_main_exposure_i",         // EXPOSURE
                        "edit_main_color_i",            // COLOR
                        "edit_main_vibrance_i",         // VIBRANCE
                        "edit_main_hsl_i",              // HSL
                        "edit_main_wb_i",               // WHITE_BALANCE
                        "edit_main_fade_i",             // FADE
                        "edit_main_hs_i",               // HIGHLIGHTS_SHADOWS
                        "edit_main_htone_i",            // HIGHLIGHTS_TONE
                        "edit_main_stone_i",            // SHADOWS_TONE
                        "edit_main_sharpen_i",          // SHARPEN
                        "edit_main_double_i",           // DOUBLE_EXPOSURE
                        "edit_main_mosaic_i"            // MOSAIC
                }
        );

        // Same check as in getActionTypes(), keeping the shop icon at index 0 next to the SHOP
        // action.
        if (this.isShopActionIconShown())
            imageNames.add(0, this.getShopActionImageName());

        return imageNames;
    }

    /**
     * Get shop action image name that depends on in-app billing event. (e.g. Christmas)
     */
    private String getShopActionImageName()
    {
        // XMAS gets its own icon, NONE the plain icon, and any other event type the generic event
        // icon.
        InAppServiceEvent.InAppServiceEventType inAppServiceEventType = InAppServiceEvent.getEventType();

        if(inAppServiceEventType == InAppServiceEvent.InAppServiceEventType.XMAS)
            return "edit_main_shop_xmas_i";
        else if (inAppServiceEventType == InAppServiceEvent.InAppServiceEventType.NONE)
            return "edit_main_shop_i";
        else
            return "edit_main_shop_event_i";
    }

    /**
     * Get is shop action icon shown.
     */
    private boolean isShopActionIconShown()
    {
        // The shop icon is shown only while premium isn't owned.
        return !GlobalPayment.ownedPremium();
    }

    /**
     * Creates new edit layout.
     * You can override this method to use different edit layout.
     *
     * @return new edit layout instance.
     */
    @Override
    public EditLayout getEditLayout(Context context)
    {
        return new com.privodex.Moldiv.edit.view.EditLayout(context);
    }

    /**
     * Creates new image zoom layout.
     * You can override this method to use different image zoom layout.
     *
     * @return new image zoom layout instance.
     */
    @Override
    public ImageZoomLayout getImageZoomLayout(Context context)
    {
        return new com.privodex.Moldiv.edit.view.ImageZoomLayout(context);
    }



    /**
     * Returns action controller factory.
     * You can override this method to use different factory according action types.
     *
     * @see ActionControllerFactory
     *
     * @return ActionControllerFactory instance.
     */
    @Override
    public ActionControllerFactory getActionControllerFactory()
    {
        return new ActionControllerFactory();
    }

    /**
     * Passes a picked photo to the current action controller.
     *
     * @param uri Picked photo uri.
     * @param cornerType Value passed on to the double exposure controller.
     */
    @Override
    public void onActionControllerSetBitmap(Uri uri, int cornerType)
    {
        // Only double exposure and sticker controllers take a picked photo; any other controller
        // ignores it. The double exposure controller is reinitialized before its bitmap is set,
        // and cornerType is used only on that path.
        if (actionController instanceof DoubleExposureController)
        {
            ((DoubleExposureController) actionController).initializedActionControllerAfterPickPhoto();
            ((DoubleExposureController) actionController).setBitmapFromGalleryPhoto(uri, cornerType);
        }
        else if (actionController instanceof StickerController)
        {
            ((StickerController) actionController).addClippingSticker(uri);
        }
    }

    /**
     * Returns filter XML name.
     * You can return different filter xml when you want.
     *
     * @return filter XML name.
     */
    @Override
    public String getFilterXMLName()
    {
        // Used as the lookup key for filter presets in init().
        return "xml/filter_themes_photo.xml";
    }

    /**
     * Returns texture XML name.
     * You can return different texture xml when you want.
     *
     * @return texture XML name.
     */
    @Override
    public String getTextureXMLName()
    {
        // Used as the lookup key for texture presets in init().
        return "xml/textures.xml";
    }
}
