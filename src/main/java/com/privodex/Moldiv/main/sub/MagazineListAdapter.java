/*
 * Lays out a fixed catalogue of 100 magazine-layout thumbnails in two or three columns and reports
 * each thumbnail's vertical offset within its column. setColumnCount builds a catalogue whose
 * entries each name a drawable, a layout number and a column, and setListPositionItem splits it
 * into one queue per column. setMagazineList deals queue heads into the static slot array
 * magazineInfoList as slots are requested per column, and addFakeItemsToEmptyChild pads the rest
 * with placeholders. getMagazineOffsetAt sums aspect-ratio heights, and getView decodes, scales
 * and caches each slot's thumbnail and marks premium and selected layouts. The column count and
 * slot array are static, so all instances share them.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.util.inspiration.post.ListAdapter;

import java.util.ArrayList;

public class MagazineListAdapter extends ListAdapter  {

    private static final String TAG = "MagazineListAdapter";

    /**
     * Fixed slot count reported by getCount; both catalogue builders add exactly 100 entries, so
     * slot indexes run 0 to 99 while layout numbers run 1 to 100.
     */
    private final int MAGAZINE_SIZE = 100;

    /**
     * Column-count values understood by setColumnCount; convertPositionToListPosition treats any
     * count other than 2 as three columns.
     */
    public static final int MAGAZINE_COLUME_2 = 2;
    public static final int MAGAZINE_COLUME_3 = 3;

    /**
     * Static, so a count set through one adapter instance changes how every instance maps column
     * indexes to queues; setColumnCount writes it only after the catalogue is built.
     */
    public static int magazineColumnCount = MAGAZINE_COLUME_2;

    /**
     * Column an entry belongs to; with two columns only LEFT and RIGHT are used and the center
     * queue stays empty.
     */
    public enum MAGAZINE_LIST_POSITION {
        LEFT,
        CENTER,
        RIGHT
    }

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Target width in pixels that getView scales every decoded thumbnail to, keeping its aspect
     * ratio.
     */
    private int mColumnW;

    /**
     * Decode settings shared by every getView call; setColumnCount switches them to RGB_565 and
     * turns off density scaling.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Slot array indexed by grid position, holding the entry shown there. It is static and
     * allocated only when null, with the size of the catalogue being split. It becomes null again
     * on release, and its slots stay null until setMagazineList or addFakeItemsToEmptyChild fills
     * them.
     */
    private static MagazineInfo[] magazineInfoList = null;

    // Column Left
    private ArrayList<MagazineInfo> left = new ArrayList<>();

    // Column Center
    private ArrayList<MagazineInfo> center = new ArrayList<>();

    // Column Right
    private ArrayList<MagazineInfo> right = new ArrayList<>();

    /**
     * Only stores the context, inflater and column width; no catalogue or slot array exists until
     * setColumnCount runs, and every method that indexes magazineInfoList needs that first.
     */
    public MagazineListAdapter(final Context context, int columnW) {

        super(context);

        this.context = context;
        this.mColumnW = columnW;
        mInflater = LayoutInflater.from(context);
    }

    /*
    - 이미 로드 되어있는 포지션에서만 아이템 포지션 가져오기
     */
    private void addMagazineItemPositionAt(int magazineItemPosition, int magazinePosition) {

        // Deals the next unplaced entry of the requested column into the slot: the head of that
        // column's queue is stored at magazineItemPosition and then removed from the queue. In
        // two-column mode, slots filled one after another for column 0 therefore get layouts 1, 3,
        // 5 and so on. An empty queue leaves the slot unchanged.
        MAGAZINE_LIST_POSITION magazineListPosition = convertPositionToListPosition(magazinePosition);
        MagazineInfo magazineInfo = null;

        if (magazineListPosition == MAGAZINE_LIST_POSITION.LEFT) {

            if (left.isEmpty()) {

                return;
            }

            magazineInfo = left.get(0);
        }
        else if (magazineListPosition == MAGAZINE_LIST_POSITION.CENTER) {

            if (center.isEmpty()) {

                return;
            }

            magazineInfo = center.get(0);
        }
        else if (magazineListPosition == MAGAZINE_LIST_POSITION.RIGHT) {

            if (right.isEmpty()) {

                return;
            }

            magazineInfo = right.get(0);
        }

        if (magazineInfo != null) {

            magazineInfoList[magazineItemPosition] = magazineInfo;
            // Marks the slot as real, so a later setMagazineList call for it takes the
            // already-filled path instead of dealing again.
            magazineInfoList[magazineItemPosition].isFake = false;

            // Removing the dealt object from its queue means the same entry cannot be dealt to a
            // second slot.
            if (magazineListPosition == MAGAZINE_LIST_POSITION.LEFT) {

                left.remove(magazineInfo);
            }
            else if (magazineListPosition == MAGAZINE_LIST_POSITION.CENTER) {

                center.remove(magazineInfo);
            }
            else if (magazineListPosition == MAGAZINE_LIST_POSITION.RIGHT) {

                right.remove(magazineInfo);
            }
        }
    }

    /**
     * Maps a column index to a queue. With two columns, 0 is LEFT and every other index is RIGHT.
     * Otherwise, 0 is LEFT, 1 is CENTER and the rest are RIGHT, so an index of 5 in three-column
     * mode still lands on RIGHT.
     */
    private MAGAZINE_LIST_POSITION convertPositionToListPosition(int magazinePosition) {

        MAGAZINE_LIST_POSITION magazineListPosition = null;

        if (magazineColumnCount == MAGAZINE_COLUME_2) {

            if (magazinePosition  == 0) {

                magazineListPosition = MAGAZINE_LIST_POSITION.LEFT;
            }
            else {

                magazineListPosition = MAGAZINE_LIST_POSITION.RIGHT;
            }
        }
        else {

            if (magazinePosition  == 0) {

                magazineListPosition = MAGAZINE_LIST_POSITION.LEFT;
            }
            else if (magazinePosition  == 1) {

                magazineListPosition = MAGAZINE_LIST_POSITION.CENTER;
            }
            else {

                magazineListPosition = MAGAZINE_LIST_POSITION.RIGHT;
            }
        }

        return magazineListPosition;
    }

    /*
    - 남은 아이템 높이와 이미 배치된 같은 컬럼 아이템 높이를 더해 옵셋을 계산. 찾지 못하면 0.
     */
    private int findListPositionIndex(ArrayList<MagazineInfo> list, MAGAZINE_LIST_POSITION listPosition, int magazineLoadedPosition, int parentColumnWidth, int heightOffset) {

        // Height offset of a layout inside one column, where each layout adds parentColumnWidth
        // times its aspect ratio. A non-zero incoming offset is returned unchanged and an empty
        // queue adds nothing. Walking the queue from its head, entries before the target add their
        // heights; on reaching the target, slots already dealt to this column add theirs. If the
        // target is not in this queue the result is 0. Example: width 300, placed LEFT ratios 1.0
        // and 1.5, one queued ratio 1.2 ahead of the target gives 360 + 300 + 450 = 1110.
        if (heightOffset > 0 || list.isEmpty()) {

            return heightOffset;
        }

        // Holds the layout number at the head of the queue, the next entry to be dealt; the slot
        // scan below uses it as a stop marker.
        int posFirst = -1;
        boolean isEnd = false;

        for (int i=0; i<list.size(); i++) {

            int posSearch = list.get(i).itemPosition;

            if (posFirst == -1) {

                posFirst = posSearch;
            }

            // Target found: the queued entries ahead of it are already summed, so only the
            // already-placed entries remain to add.
            if (posSearch == magazineLoadedPosition) {

                // Scans slots from index 0 and reads each slot's fields, so every slot it reaches
                // must be non-null, as addFakeItemsToEmptyChild ensures.
                for (int j=0; j<magazineInfoList.length; j++) {

                    // Meeting the queue head's layout in a slot ends the scan.
                    if (magazineInfoList[j].itemPosition == posFirst) {

                        break;
                    }

                    // The scan also ends at the first placeholder slot, so no slot after it is
                    // counted.
                    if (magazineInfoList[j].isFake) {

                        break;
                    }

                    MAGAZINE_LIST_POSITION magazineListPosition = magazineInfoList[j].listPosition;

                    Layout mLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(magazineInfoList[j].itemPosition);

                    float ratio = mLayout.getMagazineRatio();

                    // Only slots in the same column add height; slots in other columns are skipped
                    // but do not end the scan.
                    if (magazineListPosition == listPosition) {

                        // int += float narrows after each addition, so fractions are dropped per
                        // step: from 0, width 300 and ratio 1.333 leave 399, not 399.9.
                        heightOffset += parentColumnWidth * ratio;
                    }
                }

                isEnd = true;
                break;
            }

            // Entries queued ahead of the target are counted as lying above it in the same column,
            // so their heights are added.
            Layout mLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(posSearch);
            float ratio = mLayout.getMagazineRatio();
            heightOffset += parentColumnWidth * ratio;
        }

        // A target that never appeared in this queue contributes 0, letting getMagazineOffsetAt
        // try the next column; a target at the queue head with nothing placed before it also
        // yields 0.
        if (!isEnd) {

            heightOffset = 0;
        }

        return heightOffset;
    }

    /**
     * Returns the slot index holding the given layout number, found by a linear scan. The result
     * is 0 both when the layout is in slot 0 and when it is in no slot, and every slot scanned
     * must be non-null.
     */
    public int getMagazineLocationToIndex(int magazineLoadedPosition) {

        int index = 0;

        for (int i=0; i<magazineInfoList.length; i++) {

            if (magazineInfoList[i].itemPosition == magazineLoadedPosition) {

                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Layout number shown in a slot; a placeholder slot gives -1.
     */
    public int getMagazineIndexByListPosition(int position) {

        return magazineInfoList[position].itemPosition;
    }

    /*
    - 자식 컬럼에 대한 높이값 옵셋을 계산.
     */
    public int getMagazineOffsetAt(int parentColumnWidth, int magazineLoadedPosition) {

        // Tries LEFT, then CENTER, then RIGHT. Each later call passes a non-zero offset straight
        // through, so the first column that yields a non-zero offset decides the value. With two
        // columns the center queue is empty and adds nothing.
        int heightOffset = 0;

        heightOffset = findListPositionIndex(left, MAGAZINE_LIST_POSITION.LEFT, magazineLoadedPosition, parentColumnWidth, heightOffset);

        heightOffset = findListPositionIndex(center, MAGAZINE_LIST_POSITION.CENTER, magazineLoadedPosition, parentColumnWidth, heightOffset);

        heightOffset = findListPositionIndex(right, MAGAZINE_LIST_POSITION.RIGHT, magazineLoadedPosition, parentColumnWidth, heightOffset);

        return heightOffset;
    }

    /*
    - 이미 로드된 포지션인지 체크.
     */
    public void setMagazineList(int magazineItemPosition, int magazinePosition) {

        // Fills a slot for the given column. If the slot already holds a real entry, it instead
        // makes sure that entry is no longer waiting in the named column's queue. Assumes
        // magazineInfoList exists and magazineItemPosition is within it.
        MagazineInfo magazineInfo = magazineInfoList[magazineItemPosition];

        // An empty slot and a placeholder slot both take the dealing path.
        if (magazineInfo == null) {

            addMagazineItemPositionAt(magazineItemPosition, magazinePosition);
            return;
        }

        if (magazineInfo.isFake) {

            addMagazineItemPositionAt(magazineItemPosition, magazinePosition);
            return;
        }

        // Slot already dealt: its layout is dropped from the queue of the column named by
        // magazinePosition, not by the entry's own listPosition, so it cannot be dealt again.
        MAGAZINE_LIST_POSITION magazineListPosition = convertPositionToListPosition(magazinePosition);

        if (magazineListPosition == MAGAZINE_LIST_POSITION.LEFT) {

            if (!left.isEmpty()) {

                removeLoadedItem(left, magazineInfoList[magazineItemPosition].itemPosition, magazineListPosition);
            }
        }
        else if (magazineListPosition == MAGAZINE_LIST_POSITION.CENTER) {

            if (!center.isEmpty()) {

                removeLoadedItem(center, magazineInfoList[magazineItemPosition].itemPosition, magazineListPosition);
            }
        }
        else if (magazineListPosition == MAGAZINE_LIST_POSITION.RIGHT) {

            if (!right.isEmpty()) {

                removeLoadedItem(right, magazineInfoList[magazineItemPosition].itemPosition, magazineListPosition);
            }
        }
    }

    /**
     * Removes queue entries whose layout number equals loadedPosition, scanning the list by index.
     */
    private void removeLoadedItem(ArrayList<MagazineInfo> list, int loadedPosition, MAGAZINE_LIST_POSITION listPosition) {

        for (int i=0; i<list.size(); i++) {

            if (list.get(i).itemPosition == loadedPosition) {

                list.remove(i);
            }
        }
    }

    /**
     * Splits a built catalogue into the three column queues, keeping catalogue order within each
     * queue; that order is the order entries are dealt into slots. The slot array is sized from
     * the catalogue only when none exists, and it is left empty for setMagazineList and
     * addFakeItemsToEmptyChild to fill. An entry with a null listPosition joins no queue.
     */
    private void setListPositionItem(ArrayList<MagazineInfo> list) {

        if (magazineInfoList == null) {

            magazineInfoList = new MagazineInfo[list.size()];
        }

        for (int i=0; i<list.size(); i++) {

            if (list.get(i).listPosition == MAGAZINE_LIST_POSITION.LEFT) {

                left.add(list.get(i));
            }
            else if (list.get(i).listPosition == MAGAZINE_LIST_POSITION.CENTER) {

                center.add(list.get(i));
            }
            else if (list.get(i).listPosition == MAGAZINE_LIST_POSITION.RIGHT) {

                right.add(list.get(i));
            }
        }

        // clear for memory.
        // 추후 리사이클 할때를 위해 리스트를 초기화해준다.
        list.clear();
    }

    /**
     * Pads every still-empty slot with a placeholder whose layout number is -1 and whose column is
     * null, so scans over magazineInfoList can read each slot. Such slots belong to no column and
     * stop the offset scan in findListPositionIndex. Slots already filled are untouched.
     */
    public void addFakeItemsToEmptyChild() {

        for (int i=0; i<magazineInfoList.length; i++) {

            if (magazineInfoList[i] == null) {

                magazineInfoList[i] = new MagazineInfo(-1, -1, null);
                magazineInfoList[i].isFake = true;
            }
        }
    }

    /**
     * Builds the catalogue for the requested count and publishes the count. The parameter shadows
     * the static field, so only the assignment at the end writes it. On tablets the count is
     * forced to 3 whatever was passed. A value other than 2 or 3 builds nothing but is still
     * stored. changeColumnCount releases state before calling this, because the slot array is
     * allocated only when null and the queues are appended to.
     */
    public void setColumnCount(int magazineColumnCount) {

        if (GlobalFeature.getScreenType().isTablet()) {

            magazineColumnCount = 3;
        }

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory.
        // inScaled false decodes at the resource's own pixel size, and getView then scales to the
        // column width itself.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;

        if (magazineColumnCount == 2) {

            setMagazineInfoList();
        }
        else if (magazineColumnCount == 3) {

            setMagazineInfoListTriple();
        }

        // Written after the catalogue is built; convertPositionToListPosition reads this value
        // whenever slots are dealt.
        this.magazineColumnCount = magazineColumnCount;

        // Makes the list rebind its rows against the new catalogue.
        notifyDataSetChanged();
    }

    public int getColumnCount() {

        return this.magazineColumnCount;
    }

    /**
     * Switches between two and three columns. Cached bitmaps are recycled first because cache keys
     * are slot indexes, and the same index will now show a different layout. The loop needs
     * magazineInfoList's length, so it must run before release nulls the array, and the array must
     * exist when this is called.
     */
    public void changeColumnCount(int magazineColumnCount) {

        for (int i=0; i<magazineInfoList.length; i++) {

            MemCache.memCache.recycleWithKey("MagazineListAdapter_" + i);
        }

        release();
        setColumnCount(magazineColumnCount);
    }

    @Override
    public int getCount() {

        // Always 100 slots, matching the size of either catalogue, whether or not the slots have
        // been filled yet.
        return MAGAZINE_SIZE;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; slot data is read through getMagazineIndexByListPosition and
        // getMagazineLocationToIndex.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The slot index doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Binds one slot: reuses the recycled row's holder, decodes the slot's thumbnail once and
        // caches it under the slot index, then sets the premium badge and the selection mark. The
        // slot must hold a real entry, since its drawable id and layout number are used directly.
        MagazineList_ViewHolder viewHolder;

        // A new row is inflated and its three image views are looked up once, then stored as the
        // tag so recycled rows skip findViewById.
        if (v == null) {
            v = mInflater.inflate(R.layout.magazine_list_layout, null);
            viewHolder = new MagazineList_ViewHolder();
            viewHolder.image = (ImageView) v.findViewById(R.id.image);
            viewHolder.check = (ImageView) v.findViewById(R.id.check);
            viewHolder.premium = (ImageView) v.findViewById(R.id.premium);

            v.setTag(viewHolder);
        } else {
            viewHolder = (MagazineList_ViewHolder) v.getTag();
        }

        // The layout is looked up by layout number, not slot index, to read its category for the
        // badge.
        Layout mLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(magazineInfoList[position].itemPosition);

        // The cache key is the slot index, which is why changeColumnCount must clear these keys
        // before slots are reassigned.
        Bitmap bitmap = MemCache.memCache.get("MagazineListAdapter_" + position);

        if (bitmap == null) {

            bitmap = BitmapFactory.decodeResource(context.getResources(), magazineInfoList[position].id, options);

            // scale to column width
            if (bitmap.getWidth() != v.getWidth()) {

                // Keeps the aspect ratio while setting the width to mColumnW: a 600 by 900
                // thumbnail has ratio 1.5 and, with mColumnW 300, becomes 300 by 450. The test
                // compares against the row view's width, which is 0 for a freshly inflated row not
                // yet laid out, so such a row is scaled.
                float ratio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                bitmap = Bitmap.createScaledBitmap(bitmap, mColumnW, (int)(mColumnW * ratio), false);
            }

            // Later binds of this slot reuse the cached scaled bitmap and skip both decode and
            // scale.
            MemCache.memCache.put("MagazineListAdapter_" + position, bitmap);
        }

        viewHolder.image.setImageBitmap(bitmap);

        // The badge shows only for Premium-category layouts when the user owns neither the premium
        // pack nor the frame function key. INVISIBLE rather than GONE keeps the row's layout the
        // same either way.
        if ( (mLayout.getCategory() == Layout.LayoutCategory.Premium &&
                (! GlobalPayment.ownedPremium()) &&
                (! GlobalPayment.ownedFunctionKey("moldiv.iap001.frame"))) )
            viewHolder.premium.setVisibility(View.VISIBLE);
        else
            viewHolder.premium.setVisibility(View.INVISIBLE);


        // Both branches set visibility and alpha because rows are recycled; without the reset, a
        // row reused from the selected slot would stay dimmed and checked.
        if (CollageActivity.selectedMagazineItemPosition == magazineInfoList[position].itemPosition) {

            viewHolder.check.setVisibility(View.VISIBLE);
            viewHolder.image.setAlpha(0.5f);
        }
        else {

            viewHolder.check.setVisibility(View.INVISIBLE);
            viewHolder.image.setAlpha(1f);
        }

        return v;
    }

    /**
     * Drops all queues and the shared slot array, so every method that indexes magazineInfoList
     * needs setColumnCount to run again. Cached bitmaps are not touched here.
     */
    public void release() {

        left.clear();
        center.clear();
        right.clear();
        magazineInfoList = null;
    }

    /**
     * Holds one row's image views, stored as the row's tag.
     */
    private class MagazineList_ViewHolder {

        ImageView image;
        ImageView check;
        ImageView premium;
    }

    /**
     * One catalogue entry or placeholder: drawable id, layout number used with LayoutManager,
     * column, and placeholder flag.
     */
    private class MagazineInfo {

        /**
         * Drawable resource that getView decodes; -1 in placeholders.
         */
        private Integer id;

        private int itemPosition;

        private MAGAZINE_LIST_POSITION listPosition;

        /**
         * Set on padding slots made by addFakeItemsToEmptyChild. findListPositionIndex stops at
         * such a slot, and setMagazineList deals a real entry into it.
         */
        private boolean isFake = false;

        public MagazineInfo(Integer id, int itemPosition, MAGAZINE_LIST_POSITION listPosition) {

            this.id = id;
            this.itemPosition = itemPosition;
            this.listPosition = listPosition;
        }
    }

    /**
     * Two-column catalogue: odd layout numbers 1 to 99 go left and even numbers 2 to 100 go right,
     * 50 per column, each in ascending order.
     */
    private void setMagazineInfoList() {

        ArrayList<MagazineInfo> list = new ArrayList<>();

        // left
        list.add(new MagazineInfo(R.drawable.magazine_01_thumb, 1, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_03_thumb, 3, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_05_thumb, 5, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_07_thumb, 7, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_09_thumb, 9, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_11_thumb, 11, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_13_thumb, 13, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_15_thumb, 15, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_17_thumb, 17, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_19_thumb, 19, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_21_thumb, 21, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_23_thumb, 23, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_25_thumb, 25, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_27_thumb, 27, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_29_thumb, 29, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_31_thumb, 31, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_33_thumb, 33, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_35_thumb, 35, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_37_thumb, 37, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_39_thumb, 39, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_41_thumb, 41, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_43_thumb, 43, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_45_thumb, 45, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_47_thumb, 47, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_49_thumb, 49, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_51_thumb, 51, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_53_thumb, 53, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_55_thumb, 55, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_57_thumb, 57, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_59_thumb, 59, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_61_thumb, 61, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_63_thumb, 63, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_65_thumb, 65, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_67_thumb, 67, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_69_thumb, 69, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_71_thumb, 71, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_73_thumb, 73, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_75_thumb, 75, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_77_thumb, 77, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_79_thumb, 79, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_81_thumb, 81, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_83_thumb, 83, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_85_thumb, 85, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_87_thumb, 87, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_89_thumb, 89, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_91_thumb, 91, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_93_thumb, 93, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_95_thumb, 95, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_97_thumb, 97, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_99_thumb, 99, MAGAZINE_LIST_POSITION.LEFT));

        // right
        list.add(new MagazineInfo(R.drawable.magazine_02_thumb, 2, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_04_thumb, 4, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_06_thumb, 6, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_08_thumb, 8, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_10_thumb, 10, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_12_thumb, 12, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_14_thumb, 14, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_16_thumb, 16, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_18_thumb, 18, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_20_thumb, 20, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_22_thumb, 22, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_24_thumb, 24, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_26_thumb, 26, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_28_thumb, 28, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_30_thumb, 30, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_32_thumb, 32, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_34_thumb, 34, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_36_thumb, 36, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_38_thumb, 38, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_40_thumb, 40, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_42_thumb, 42, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_44_thumb, 44, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_46_thumb, 46, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_48_thumb, 48, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_50_thumb, 50, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_52_thumb, 52, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_54_thumb, 54, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_56_thumb, 56, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_58_thumb, 58, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_60_thumb, 60, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_62_thumb, 62, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_64_thumb, 64, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_66_thumb, 66, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_68_thumb, 68, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_70_thumb, 70, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_72_thumb, 72, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_74_thumb, 74, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_76_thumb, 76, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_78_thumb, 78, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_80_thumb, 80, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_82_thumb, 82, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_84_thumb, 84, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_86_thumb, 86, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_88_thumb, 88, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_90_thumb, 90, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_92_thumb, 92, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_94_thumb, 94, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_96_thumb, 96, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_98_thumb, 98, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_100_thumb, 100, MAGAZINE_LIST_POSITION.RIGHT));

        setListPositionItem(list);
    }

    /**
     * Three-column catalogue of 100 entries: 33 left, 32 center and 35 right. Order within a queue
     * is the order written here, which is not always ascending (58 before 56 on the left, 22
     * before 19 in the center), and slots receive entries in that order.
     */
    private void setMagazineInfoListTriple() {

        ArrayList<MagazineInfo> list = new ArrayList<>();

        // left
        list.add(new MagazineInfo(R.drawable.magazine_01_thumb, 1, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_03_thumb, 3, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_08_thumb, 8, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_11_thumb, 11, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_13_thumb, 13, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_20_thumb, 20, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_21_thumb, 21, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_23_thumb, 23, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_25_thumb, 25, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_29_thumb, 29, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_33_thumb, 33, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_37_thumb, 37, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_42_thumb, 42, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_43_thumb, 43, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_47_thumb, 47, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_49_thumb, 49, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_53_thumb, 53, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_58_thumb, 58, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_56_thumb, 56, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_61_thumb, 61, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_65_thumb, 65, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_67_thumb, 67, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_71_thumb, 71, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_73_thumb, 73, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_77_thumb, 77, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_79_thumb, 79, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_82_thumb, 82, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_85_thumb, 85, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_88_thumb, 88, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_89_thumb, 89, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_94_thumb, 94, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_95_thumb, 95, MAGAZINE_LIST_POSITION.LEFT));
        list.add(new MagazineInfo(R.drawable.magazine_99_thumb, 99, MAGAZINE_LIST_POSITION.LEFT));

        // center
        list.add(new MagazineInfo(R.drawable.magazine_02_thumb, 2, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_06_thumb, 6, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_07_thumb, 7, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_10_thumb, 10, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_14_thumb, 14, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_16_thumb, 16, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_22_thumb, 22, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_19_thumb, 19, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_24_thumb, 24, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_30_thumb, 30, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_31_thumb, 31, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_34_thumb, 34, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_35_thumb, 35, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_39_thumb, 39, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_46_thumb, 46, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_44_thumb, 44, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_52_thumb, 52, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_51_thumb, 51, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_57_thumb, 57, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_59_thumb, 59, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_62_thumb, 62, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_66_thumb, 66, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_68_thumb, 68, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_72_thumb, 72, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_76_thumb, 76, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_78_thumb, 78, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_83_thumb, 83, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_87_thumb, 87, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_91_thumb, 91, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_93_thumb, 93, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_97_thumb, 97, MAGAZINE_LIST_POSITION.CENTER));
        list.add(new MagazineInfo(R.drawable.magazine_100_thumb, 100, MAGAZINE_LIST_POSITION.CENTER));

        // right
        list.add(new MagazineInfo(R.drawable.magazine_04_thumb, 4, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_05_thumb, 5, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_09_thumb, 9, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_12_thumb, 12, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_15_thumb, 15, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_18_thumb, 18, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_17_thumb, 17, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_26_thumb, 26, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_28_thumb, 28, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_27_thumb, 27, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_32_thumb, 32, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_36_thumb, 36, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_40_thumb, 40, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_38_thumb, 38, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_41_thumb, 41, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_48_thumb, 48, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_50_thumb, 50, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_45_thumb, 45, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_54_thumb, 54, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_55_thumb, 55, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_60_thumb, 60, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_63_thumb, 63, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_64_thumb, 64, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_70_thumb, 70, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_69_thumb, 69, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_74_thumb, 74, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_75_thumb, 75, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_80_thumb, 80, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_81_thumb, 81, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_84_thumb, 84, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_86_thumb, 86, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_90_thumb, 90, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_92_thumb, 92, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_96_thumb, 96, MAGAZINE_LIST_POSITION.RIGHT));
        list.add(new MagazineInfo(R.drawable.magazine_98_thumb, 98, MAGAZINE_LIST_POSITION.RIGHT));

        setListPositionItem(list);
    }
}
