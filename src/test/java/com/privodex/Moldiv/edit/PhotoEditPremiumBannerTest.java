package com.privodex.Moldiv.edit;

import static com.privodex.Moldiv.collage.edit.CollagePremiumBannerTest.tapBanner;
import static com.privodex.Moldiv.edit.PhotoEditTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * By an unpaid user's taps in the photo editor: a premium filter brings up the banner, the banner's tap brings up
 * the purchase prompt, and the filter is not applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditPremiumBannerTest {

    @Test
    public void premiumFilterBringsUpThePurchasePromptAndIsNotApplied() throws Exception {
        PhotoEditActivity activity = open();
        View root = activity.getWindow().getDecorView();
        int start = centre(activity);
        openTool(activity, ActionType.FILTER);
        ActionController filter = activity.photoEditor.getActionController();
        Screens.tap(find(root, v -> v instanceof TextView && "Pencil".contentEquals(((TextView) v).getText())));
        idle(1000);

        tapBanner(activity);
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        back(activity);
        assertNull(find(root, v -> v instanceof SubscriptionLayout));
        // Unpaid, OK brings up the prompt again and keeps the photo.
        tapOk(activity);
        assertNotNull(find(root, v -> v instanceof SubscriptionLayout));
        assertSame(filter, activity.photoEditor.getActionController());
        assertEquals(start, centre(activity));
    }
}
