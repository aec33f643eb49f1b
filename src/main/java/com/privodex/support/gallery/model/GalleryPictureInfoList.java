package com.privodex.support.gallery.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 이미지 데이터를 담고있는 객채이며 singleTON
 */
public class GalleryPictureInfoList {

    /** TAG */
    private static String TAG = "GalleryPictureInfoList";

    /** singlterton */
    private static GalleryPictureInfoList pictureInfoList = new GalleryPictureInfoList();

    /** bucketKey */
    private static ArrayList<String> keyIndex = new ArrayList<String>();

    /** HashMap -> key : bucketKey / value : PictureList */
    private static HashMap<String, ArrayList<GalleryPictureInfo>> pictureList = new HashMap<String, ArrayList<GalleryPictureInfo>>();

    /** pictureList 에 현재 index */
    private int index = -1;

    // constructor ---------------------------------------------------------------------------- //

    private GalleryPictureInfoList() {
    }

    /**
     * @return singleton return
     */
    public static GalleryPictureInfoList getInstance() {

        if (pictureInfoList == null) {
            pictureInfoList = new GalleryPictureInfoList();
        }

        return pictureInfoList;
    }

    // public methods ------------------------------------------------------------------------- //

    /**
     * @param pictureInfo 이미지 데이터 객체
     */
    public void addPictureInfo(GalleryPictureInfo pictureInfo) {

        // Albums are keyed by bucket display name, so two buckets with the same name merge into
        // one album. keyIndex keeps first-seen order, and that order fixes the album index.
        String key = pictureInfo.getBucket();

        if (!pictureList.containsKey(key)) {

            keyIndex.add(pictureInfo.getBucket());

            ArrayList<GalleryPictureInfo> list = new ArrayList<GalleryPictureInfo>();
            list.add(pictureInfo);
            pictureList.put(key, list);
        } else {
            pictureList.get(key).add(pictureInfo);
        }
    }

    /**
     * 객체 할당해제
     */
    public void destroyInstance() {
        // Only the singleton reference is dropped. The static keyIndex and pictureList keep their
        // data until removeKeyList and removeHashMap are called.
        pictureInfoList = null;
    }

    /**
     * @param index 앨범 index
     * @return 앨범의 첫번째 이미지 데이터
     */
    public GalleryPictureInfo getAlbumPictureInfo(int index) {
        // Every key gets a list holding one picture when it is created, so get(0) always exists
        // for a valid album index.
        return pictureList.get(keyIndex.get(index)).get(0);
    }

    /**
     * @param index 앨범 index
     * @return String
     */
    public String getBucketImageSize(int index) {
        return Integer.toString(pictureList.get(keyIndex.get(index)).size());
    }

    /**
     * @param index 앨범 index
     * @return 앨범 이름, 없으면 빈 문자열
     */
    public String getBucketKey(int index) {

        // An out-of-range index returns "" instead of throwing, and a null bucket name also comes
        // back as "".
        String key = "";

        try {
            key = keyIndex.get(index);
        } catch (IndexOutOfBoundsException exception) {
        }

        return key != null ? key : "";

    }

    /**
     * @return keyIndex.size()
     */
    public int getBucketSize() {
        return keyIndex.size();
    }

    /**
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index 현재 앨범 안의 이미지 index
     * @return 이미지 데이터
     */
    public GalleryPictureInfo getPictureInfo(int index) {
        // index selects a picture inside the album chosen by setIndex. this.index starts at -1, so
        // setIndex must come first.
        return pictureList.get(keyIndex.get(this.index)).get(index);
    }

    /**
     * @return pictureList.size()
     */
    public int getPictureInfoSize() {
        return pictureList.get(keyIndex.get(this.index)).size();
    }

    /**
     * HashMap clear
     */
    public void removeHashMap() {

        // Clear the map together with removeKeyList so that album indexes and lists stay in step.
        if (!pictureList.isEmpty()) {
            pictureList.clear();
        }
    }

    /**
     * ArrayList clear
     */
    public void removeKeyList() {

        if (!keyIndex.isEmpty()) {
            keyIndex.clear();
        }
    }

    /**
     * @param index 현재 앨범 index
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
