/*
 * Wraps zip4j. The unzip overloads extract an archive into the folder that holds it, optionally
 * deleting the archive afterwards. The zip overloads all end in the four-argument form; the
 * shorter ones default to NORMAL compression and no password.
 */
package com.privodex.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

public class ZipUtil {

    public static void unzip(String src) throws ZipException {
        unzip(src, null, false);
    }

    public static void unzip(String src, boolean deleteZip) throws ZipException {
        unzip(src, null, deleteZip);
    }

    public static void unzip(String src, char[] password, boolean deleteZip) throws ZipException {

        File parent = new File(src);
        ZipFile zipFile = new ZipFile(parent);

        // The password is set only for an archive that reports encryption; for a plain archive it
        // is ignored.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }

        // Extracts beside the archive: "dl/pack.zip" unpacks into "dl".
        zipFile.extractAll(parent.getParent());

        // delete original zip item
        if ( deleteZip )
            parent.delete();
    }

    public static void zip(File src, String zipPath) throws ZipException {
        // The cast picks the char[] overload, since a bare null would fit both the
        // CompressionLevel and the char[] forms.
        zip(src, zipPath, (char[]) null);
    }

    public static void zip(File src, String zipPath, CompressionLevel level) throws ZipException {
        zip(src, zipPath, level, null);
    }

    public static void zip(File src, String zipPath, char[] password) throws ZipException {
        zip(src, zipPath, CompressionLevel.NORMAL, password);
    }

    /**
     * Always uses DEFLATE. A non-null password also switches on AES-256 encryption. A ZipException
     * while adding content is printed here and then passed to the caller.
     */
    public static void zip(File src, String zipPath, CompressionLevel level, char[] password) throws ZipException {

        ZipParameters parameters = new ZipParameters();

        // Select Compression Level
        parameters.setCompressionLevel(level);
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);

        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }

        // With a null password the archive is written unencrypted, because the encryption settings
        // above were skipped.
        ZipFile zipFile = new ZipFile(zipPath);
        zipFile.setPassword(password);

        try {
            // Anything that is not a regular file, including a missing path, goes to addFolder.
            if ( src.isFile() ) {
                zipFile.addFile(src, parameters);

            } else {
                zipFile.addFolder(src, parameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            throw e;
        }

    }

}
