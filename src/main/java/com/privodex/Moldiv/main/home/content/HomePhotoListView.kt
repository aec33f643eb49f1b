/*
 * Shows a horizontal row of the device's most recent photos as image buttons and reports a tap on
 * any of them to the delegate. initValues fills photoInfoList from MediaStore through
 * getRecentImages, but only when every image-read permission is granted. initButtons reads that
 * list and adds nothing while it is null, so without permission the row stays empty. Each button
 * is pinned to the parent's start with a growing start margin. The last button is also pinned to
 * the parent's end, so the scroll content spans the whole row.
 */
package com.privodex.Moldiv.main.home.content

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privodex.GlobalControl
import com.privodex.GlobalFeature
import com.privodex.GlobalResource
import com.privodex.Moldiv.main.home.content.button.HomeContentButton
import com.privodex.Moldiv.main.home.content.button.HomeContentButtonDelegate
import com.privodex.Moldiv.main.home.content.button.HomeContentImageButton
import com.privodex.Moldiv.main.home.content.button.HomeContentImageItem
import com.privodex.Moldiv.main.home.content.button.HomeContentItem
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap
import com.privodex.support.gallery.model.GalleryPictureInfo

class HomePhotoListView : HomeContentItemListView, HomeContentButtonDelegate {

    /**
     * Newest-first pictures from getRecentImages; left null when a read permission is missing,
     * which makes initButtons return without adding any buttons.
     */
    var photoInfoList: ArrayList<GalleryPictureInfo>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun defaultMarginDp(): Float {
        return 8f;
    }

    override fun defaultHeight(): Float {
        return 134f;
    }

    override fun useTitleImageView(): Boolean {
        return true
    }

    override fun titleText(): String? {
        return "home_album"
    }

    /**
     * Gap in dp before the first button and after the last one: 20 on phones, 0 on tablets.
     */
    fun buttonSideMargin(): Float {

        return if (GlobalFeature.screenType.isTablet) {
            0f
        } else {
            20f;
        }
    }

    fun buttonLeftMargin(): Float {
        return 2f
    }

    fun buttonCornerRadius(): Float {
        return 5f
    }

    fun buttonSize(): AGSizeF {
        return AGSizeF(100f, 100f)
    }

    override fun initButtons() {
        if (photoInfoList == null) {
            return
        }

        if (scrollContentView == null) {
            return
        }

        val size: AGSizeF = buttonSize()

        // The start position is reduced by one leftMargin because the loop adds leftMargin before
        // placing each button. On a phone, px(20 − 2) = px(18), and adding px(2) puts the first
        // button at 20dp. On tablets the start is reset to 0, so the first button sits at 2dp.
        var offset: Int = GlobalResource.getPxInt(buttonSideMargin() - buttonLeftMargin())
        var offsetCount: Int = offset
        if (GlobalFeature.screenType.isTablet) {
            offsetCount = 0
        }

        var index = 0
        for(photoInfo in photoInfoList!!) {
            val item: HomeContentItem = HomeContentImageItem(
                "quick_album",
                "edit",
                buttonLeftMargin(),
                buttonCornerRadius(),
                null,
                OptionMap(
                    "uri", photoInfo.uri,
                    "info", photoInfo,
                    "size", size
                )
            )

            // The previous button's width is already included, so on a phone the second button
            // begins at 20 + 100 + 2 = 122dp, with each term converted to px on its own.
            offsetCount += GlobalResource.getPxInt(item.leftMargin)

            val button = HomeContentImageButton(context, item)
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(
                    GlobalResource.getPxInt(size.width),
                    GlobalResource.getPxInt(size.height)
                )

            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMarginStart(offsetCount)

            // Only the last button is also tied to the parent's end, with the side margin, which
            // gives the scroll content its full width and a trailing gap.
            if (index == photoInfoList!!.size - 1) {
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.setMarginEnd(GlobalResource.getPxInt(buttonSideMargin()))
            }

            button.setLayoutParams(params)
            button.delegate = this
            // The tag holds the button's position in photoInfoList.
            button.tag = index
            scrollContentView!!.addView(button)
            offsetCount += GlobalResource.getPxInt(size.width)

            index++
        }
    }

    /**
     * Ignores the command name the button passes and always reports "quick_edit", forwarding
     * whatever optionMap the button supplies.
     */
    override fun buttonClicked(
        button: HomeContentButton,
        commandName: String,
        optionMap: OptionMap?
    ) {

        delegate?.homeEvented(this, "quick_edit", optionMap)
    }

    override fun initValues() {
        super.initValues()

        // Without every read permission, photoInfoList keeps its current value and no MediaStore
        // query is made.
        if (hasAlbumPermission()) {
            photoInfoList = getRecentImages(context)
        }
    }

    fun hasAlbumPermission(): Boolean {
        // Returns false at the first permission that is not granted; returns true only when all
        // are granted, which includes an empty permission list.
        for (permission in GlobalControl.getPermissionsForReadImage()) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Returns at most limit pictures, newest DATE_ADDED first. The list is empty when the query
     * gives no cursor or no rows.
     */
    fun getRecentImages(
        context: Context,
        limit: Int = 30
    ): ArrayList<GalleryPictureInfo> {
        val imagesList = ArrayList<GalleryPictureInfo>()

        val contentResolver: ContentResolver = context.contentResolver
        val cursor: Cursor? = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            GalleryPictureInfo.COLUMNS,
            null,
            null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )

        cursor?.let {
            if (it.moveToFirst()) {
                // Reads the current row, then advances, and leaves the loop when moveToNext fails
                // at the last row. With 12 images and the default limit of 30, the list holds 12;
                // a limit of 0 or less reads nothing.
                for (i in 0 until limit) {
                    val pictureInfo = GalleryPictureInfo(it)
                    imagesList.add(pictureInfo)

                    if (!it.moveToNext()) {
                        break
                    }
                }
            }
            it.close()
        }

        return imagesList
    }

}
