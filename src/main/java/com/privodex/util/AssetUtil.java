/*
 * Static helpers that load app data. Streams come from the APK assets, or from a folder on
 * external storage when the name carries a marker, and are decoded into Bitmaps, text and
 * Drawables. Asset objects are saved to and restored from files as marshalled Parcel bytes via
 * ParcelUtil. getBitmap, getText and getTextureBitmap all go through open, so the
 * assets-or-storage choice applies to them, while openFd and loadDrawableFromAsset use the
 * AssetManager directly. The open methods throw IOException; the loaders catch their failures, log
 * or print them and return null.
 */
package com.privodex.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.Asset;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtil {

    static final private String TAG = "AssetUtil";

    // assetInfo.par 에 대한 공통 처리.
    public static final String ASSET_INFO_FILE_NAME = "assetInfo.par";

    // asset 에서 전부 다른 이름이지만 실제는 동일한 값을 참조함.
    public enum BitmapType {
        /**
         * PREVIEW and THUMBNAIL take the same path in getTextureBitmap; only ORIGINAL is treated
         * differently.
         */
        ORIGINAL, PREVIEW, THUMBNAIL
    }

    /**
     * Names containing this marker are read from a folder on external storage instead of the APK
     * assets.
     */
    private static final String COMPANY_TAG = "!PrivoDex";
    /**
     * Resolved once, when the class is initialized.
     */
    private static final String COMPANY_PATH = Environment.getExternalStorageDirectory().toString() + "/" + AssetUtil.COMPANY_TAG;

    /**
     * Names without the marker go to the AssetManager relative to the assets root; the caller must
     * close the returned stream.
     */
    public static InputStream open(String fileName) throws IOException {

        InputStream inputStream = null;

        // Every occurrence of the tag is removed and the rest is appended to the storage path. For
        // example, "!PrivoDex/a.png" becomes COMPANY_PATH + "/a.png". replaceAll treats the tag as
        // a regex, and its characters match literally.
        if (!fileName.contains(AssetUtil.COMPANY_TAG)) {

            inputStream = GlobalContext.context().getResources().getAssets().open(fileName);
        } else {

            String assetFilePath = AssetUtil.COMPANY_PATH
                    + (fileName.replaceAll(AssetUtil.COMPANY_TAG, ""));

            inputStream = new FileInputStream(assetFilePath);
        }

        return inputStream;
    }

    /**
     * accessMode applies only to the asset branch; the storage branch opens a plain
     * FileInputStream.
     */
    public static InputStream open(String fileName, int accessMode)
            throws IOException {

        InputStream inputStream = null;

        if (!fileName.contains(AssetUtil.COMPANY_TAG)) {

            inputStream = GlobalContext.context().getResources().getAssets()
                    .open(fileName, accessMode);
        } else {

            String assetFilePath = AssetUtil.COMPANY_PATH
                    + (fileName.replaceAll(AssetUtil.COMPANY_TAG, ""));

            inputStream = new FileInputStream(assetFilePath);
        }

        return inputStream;
    }

    /**
     * Always reads from the APK assets with no marker handling, and the AssetManager refuses
     * compressed entries here.
     */
    public static AssetFileDescriptor openFd(String fileName)
            throws IOException {
        AssetFileDescriptor fileDesc = GlobalContext.context()
                .getResources()
                .getAssets()
                .openFd(fileName);

        return fileDesc;
    }

    /**
     * Returns null if opening fails, or if BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitmap(String fileName) {

        Bitmap decodeBitmap = null;

        try {

            InputStream inputStream = open(fileName);
            decodeBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return decodeBitmap;
    }

    public static Bitmap getBitmap(String fileName, Bitmap.Config config) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;

        // The fresh Rect receives any nine-patch padding found while decoding and is then
        // discarded.
        return getBitmap(fileName, new Rect(), options);
    }

    public static Bitmap getBitmap(String fileName, Rect rect,
                                   BitmapFactory.Options options) {

        Bitmap decodeBitmap = null;

        try {

            InputStream inputStream = open(fileName);
            decodeBitmap = BitmapFactory.decodeStream(inputStream, rect,
                    options);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        return decodeBitmap;
    }

    public static Bitmap getBitmapDensityFiltered(String fileName) {
        // Targets of 99999 leave the scale check false for any image under 124998 pixels per side,
        // so it is returned at decoded size.
        return getBitmapDensityFiltered(fileName, 99999, 99999, true);
    }

    public static Bitmap getBitmapDensityFiltered(String fileName, int scaleWidth, int scaleHeight,
                                                  boolean filter) {

        Bitmap decodeBitmap = null;

        // fileName must contain a dot; without one lastIndexOf gives -1 and substring throws.
        int extraPoint = fileName.lastIndexOf(".");
        String fileNameExceptExtension = fileName.substring(0, extraPoint);
        String extensionString = fileName.substring(extraPoint);

        // At density 2.0 or more the name is used as given; below that an -hdpi variant is loaded,
        // so icon.png becomes icon-hdpi.png.
        if (GlobalFeature.getScreenDensity() >= 2.0) {

            decodeBitmap = getBitmap(fileNameExceptExtension + extensionString);
        } else {

            decodeBitmap = getBitmap(fileNameExceptExtension + "-hdpi" + extensionString);
        }

        if (decodeBitmap == null)
            return null;


        // Rescales only when the image exceeds the target by more than 25 percent in width or
        // height: for a 100x100 target, 130x90 gives 130 > 125 and is forced to 100x100 without
        // keeping aspect ratio, while 120x120 is returned unchanged.
        if (!(1.25f * scaleWidth < decodeBitmap.getWidth()) &&
                !(1.25f * scaleHeight < decodeBitmap.getHeight()))
            return decodeBitmap;
        else
            // createScaledBitmap last parameter is true, filtered smooth.
            // createScaledBitmap last parameter is false, not filtered slight jagged.
            return Bitmap.createScaledBitmap(decodeBitmap, scaleWidth, scaleHeight, filter);
    }

    public static Bitmap getEncryptedBitmap(String fileName) {

        Bitmap decodeBitmap = null;
        try {

            // Only IOException and Resources.NotFoundException are caught here; other exceptions
            // from the loader propagate.
            decodeBitmap = BitmapLoader.getBitmapFromAsset(null, fileName);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return decodeBitmap;
    }

    public static String getJsonString(String fileName) {
        // jssString asset folder 에서 가져옴.
        return getText(fileName);
    }

    public static Bitmap getLUTBitmap(String fileName) {
        return getEncryptedBitmap("lut/" + fileName);
    }

    public static String getText(String fileName) {
        try {
            InputStream is = open(fileName);

            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; any IOException yields null.
            int size = is.available();
            byte[] countBuffer = new byte[size];
            is.read(countBuffer);
            is.close();

            String text = new String(countBuffer, "UTF-8");

            return text;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    public static Bitmap getTextureBitmap(String fileName) {
        return getTextureBitmap(fileName, BitmapType.ORIGINAL);
    }

    public static Bitmap getTextureBitmap(String fileName,
                                          BitmapType bitmapType) {
        Bitmap decodeBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream is = open("texture/" + fileName);

            try {

                // Non-ORIGINAL types read the whole stream into memory in 65535-byte chunks and
                // decode with the ARGB_8888 options; ORIGINAL decodes straight from the stream
                // with default options.
                if (bitmapType != AssetUtil.BitmapType.ORIGINAL) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[65535];
                    int l;
                    while ((l = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, l);
                    }

                    baos.flush();
                    byte[] bitmapData = baos.toByteArray();
                    decodeBitmap = BitmapFactory.decodeByteArray(bitmapData,
                            0, bitmapData.length, options);
                    return decodeBitmap;
                }

                return BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }

        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "============================");
            Log.e(TAG, "Texture raw resource not found : " + fileName
                    + " / bitmap type : " + bitmapType);
            Log.e(TAG, "============================");
        }

        return null;
    }

    /**
     * Opens the AssetManager directly, so marker names are not redirected to storage; the stream
     * is closed even if decoding throws, and IOException yields null.
     */
    public static Drawable loadDrawableFromAsset(String path) {
        try {
            InputStream ims = GlobalContext
                    .context()
                    .getResources()
                    .getAssets()
                    .open(path);
            Drawable d;
            try {
                d = Drawable.createFromStream(ims, path);
            } finally {
                ims.close();
            }
            return d;
        } catch (IOException ex) {

            Log.d(AssetUtil.TAG, "Error loadDrawableFromAsset(). filePath : "
                    + path);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Marshals the Asset through ParcelUtil and replaces any file at path; failures are printed
     * and swallowed, so the caller cannot tell whether it was written.
     */
    public static void writeParcelToFile(Asset asset, String path) {
        try {
            byte[] data = ParcelUtil.marshall(asset);
            OutputStream out = new FileOutputStream(path);
            out.write(data, 0, data.length);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses writeParcelToFile: reads exactly file.length() bytes, with readFully throwing if
     * fewer arrive, then rebuilds the Asset through Asset.CREATOR; any failure yields null.
     */
    public static Asset assetFromParcelFile(String filePath) {
        try {
            File file = new File(filePath);
            byte[] bytes = new byte[(int) file.length()];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            DataInputStream in = new DataInputStream(bis);
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            return ParcelUtil.unmarshall(bytes, Asset.CREATOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
