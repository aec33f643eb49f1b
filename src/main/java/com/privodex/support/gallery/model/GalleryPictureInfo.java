package com.privodex.support.gallery.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.aimg.engine.PictureInfo;

/**
 * MediaStore 커서에서 얻은 값으로 이미지 정보를 담는 클래스
 */
public class GalleryPictureInfo {

    /** MediaStore 에서 가져오기 위한 컬럼 */
    public static final String[] COLUMNS =
            new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.MINI_THUMB_MAGIC};

    /** PictureInfo */
    private PictureInfo pictureInfo;

    /** pictureId thumbnail 을 가져오기위해 */
    private int pictureThumbnailId;

    /** bucket id */
    private int bucketId;

    /** Image Width */
    private int width;

    /** Image Height */
    private int height;

    /** Image Size created by Constructor */
    private boolean sized;

    // constructor ---------------------------------------------------------------------------- //

    public GalleryPictureInfo(Cursor cursor) {

        // Columns are looked up by name, so the cursor must come from a query that used COLUMNS;
        // their order in the query does not matter.
        final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        final int fileNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        final int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        final int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        final int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        final int miniThumColumn = cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC);

        final int id = cursor.getInt(idColumn);
        // The content URI is built from the _ID text. For example, id 42 gives
        // EXTERNAL_CONTENT_URI followed by "/42".
        final Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(idColumn));
        final int orientation = cursor.getInt(orientationColumn);
        final String bucket = cursor.getString(bucketColumn);
        final String date = cursor.getString(dateColumn);

        pictureInfo = new PictureInfo(id, uri, orientation, bucket, date);
        // The picture id is kept as the id for thumbnail lookup, since thumbnails are looked up
        // by the original image id.
        pictureThumbnailId = id;
        bucketId = cursor.getInt(bucketIdColumn);
        width = cursor.getInt(widthColumn);
        // A 0 in either WIDTH or HEIGHT leaves the picture marked as unsized, so callers can check
        // isSized before using getWidth and getHeight.
        height = cursor.getInt(heightColumn);

        // size check
        sized = width == 0 || height == 0 ? false : true;
    }

    // public methods ------------------------------------------------------------------------- //

    /**
     * @return 앨범 이름을 리턴
     */
    public String getBucket() {
        return pictureInfo.getBucket();
    }

    /**
     * @return buckid.
     */
    public int getBucketId() {
        return bucketId;
    }

    /**
     * @return 촬영 날짜 리턴
     */
    public String getDate() {
        return pictureInfo.getDate();
    }

    /**
     * @return height 리턴
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return 이미지 아이디 리턴
     */
    public int getId() {
        return pictureInfo.getId();
    }

    /**
     * @return 이미지 포맷 리턴
     */
    public String getImageFormat() {
        return pictureInfo.getImageFormat();
    }

    /**
     * @return 회전정보 리턴
     */
    public int getOrientation() {
        // This returns PictureInfo's degree form of the raw ORIENTATION value read in the
        // constructor.
        return pictureInfo.getOrientationDegree();
    }

    /**
     * @return thumbnail id return
     */
    public int getThumbnailId() {
        return pictureThumbnailId;
    }

    /**
     * @return Uri 리턴
     */
    public Uri getUri() {
        return pictureInfo.getUri();
    }

    /**
     * @return UriPath 리턴
     */
    public String getUriPath() {
        return pictureInfo.getUri().getPath();
    }

    /**
     * @return width 리턴
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return ext 가 png 인지 체크
     */
    public boolean isPng() {
        return pictureInfo.isPng();
    }

    /**
     * @return Image Size 있는지 여부
     */
    public boolean isSized() {
        return sized;
    }

    /**
     * @param width  이미지 가로 크기
     * @param height 이미지 세로 크기
     */
    public void setSize(int width, int height) {

        // Any call marks the picture as sized, even with 0 values. Once sized is true, nothing
        // sets it back to false.
        if (!sized) {
            sized = true;
        }

        this.width = width;
        this.height = height;
    }
}
