package com.privodex.gallery.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups pictures by bucket name. keyIndex keeps the buckets in first-seen order, and pictureList
 * keeps each bucket's pictures in insertion order.
 */
public class GalleryPictureInfoList {

    private static String TAG = GalleryPictureInfoList.class.getSimpleName();

    private static GalleryPictureInfoList pictureInfoList = new GalleryPictureInfoList();
    /**
     * These collections are static, so every instance shares them and they outlive
     * destroyInstance.
     */
    private static ArrayList<String> keyIndex = new ArrayList();
    private static HashMap<String, ArrayList<GalleryPictureInfo>> pictureList = new HashMap();

    /**
     * Selects the current bucket for getPictureInfo and getPictureInfoSize. It is -1 until
     * setIndex is called.
     */
    private int index = -1;

    private GalleryPictureInfoList() {}

    public static GalleryPictureInfoList getInstance() {
        if (pictureInfoList == null) {
            pictureInfoList = new GalleryPictureInfoList();
        }

        return pictureInfoList;
    }

//    ------------------------------------------------------------------------------------------------------------------------
//                                                GalleryPictureInfo (아이템)
//    ------------------------------------------------------------------------------------------------------------------------
    //  추가
    public void addPictureInfo(GalleryPictureInfo info) {
        String bucket = info.getBucket();

        if (!pictureList.containsKey(bucket)) {
            keyIndex.add(info.getBucket());

            ArrayList<GalleryPictureInfo> infoList = new ArrayList();
            infoList.add(info);
            pictureList.put(bucket, infoList);
        } else {
            ArrayList<GalleryPictureInfo> infoList = pictureList.get(bucket);
            infoList.add(info);
        }
    }

    //  앨범 타이틀 이미지를 가져온다.
    public GalleryPictureInfo getAlbumPictureInfo(int index) {
        String bucketKey = keyIndex.get(index);

        // The first picture added to a bucket is its cover. Every key in keyIndex has a list with
        // at least one item, because a list is created together with its first item.
        return pictureList.get(bucketKey).get(0);
    }

    //  keyIndex 에 index를 리턴한다. index 가 크기를 넘어갈 때 빈 문자열 리턴
    public String getBucketKey(int index) {
        // An out-of-range index returns "" instead of throwing.
        String temp = "";

        try {
            temp = keyIndex.get(index);
        } catch (IndexOutOfBoundsException e) {
            //  index 가 Array Lenth 를 넘어설때의 에러를 그냥 받아낸다.
        }

        return temp;
    }

    //  인덱스에 해당하는 이미지 수를 가져온다.
    public String getBucketImageSize(int index) {
        return Integer.toString(pictureList.get(keyIndex.get(index)).size());
    }

    //  현재 Key Index 에 대한 GalleryPictureInfo 리스트의 특정 아이템 리턴
    public GalleryPictureInfo getPictureInfo(int index) {
        // The argument is a position inside the current bucket; this.index picks the bucket.
        return pictureList.get(keyIndex.get(this.index)).get(index);
    }

    //  선택된 현재 버켓에 대한 정보 개수를 리턴한다.
    public int getPictureInfoSize() {
        return pictureList.get(keyIndex.get(index)).size();
    }

//    ------------------------------------------------------------------------------------------------------------------------
//                                                GalleryPictureInfo (List 기타)
//    ------------------------------------------------------------------------------------------------------------------------
    //  전체 해시맵 삭제. (파일 전체 다시 불러올때 사용 )
    public void removeHashMap() {
        // Use together with removeKeyList, because lookups expect every key in keyIndex to exist
        // in this map.
        if (!pictureList.isEmpty()) {
            pictureList.clear();
        }
    }

    //  전체 키 리스트 삭제. (파일 전체를 다시 불러 올때 사용 )
    public void removeKeyList() {
        if (!keyIndex.isEmpty()) {
            keyIndex.clear();
        }
    }

//    ------------------------------------------------------------------------------------------------------------------------
//                                                GalleryPictureInfoList
//    ------------------------------------------------------------------------------------------------------------------------
    //  Manager destroy
    public void destroyInstance() {
        // Only drops the singleton reference. The next getInstance makes a fresh object with index
        // -1, but the static lists stay filled.
        pictureInfoList = null;  //  Instance 전체를 NULL
    }

    public int getBucketSize() {
        return keyIndex.size();
    }

    //  index Get & Set
    public int getIndex () {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
