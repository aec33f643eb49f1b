/*
 * Holds one picture's Uri and orientation in degrees, plus an id, bucket and date that only the
 * second constructor sets. Both constructors take the format from the text after the last dot of
 * the Uri path. isPng and isJpeg compare that text case-insensitively, and
 * ImageLegacyEngine.createBitmapInfo uses them to choose its decoding path.
 */
package com.privodex.aimg.engine;

import android.net.Uri;

/**
 * Single picture info include id, Uri, path, orientation, bucket etc
 *
 */
public class PictureInfo {

	private int id;
	private Uri uri;
	private String bucket;
	private String date;
	private String imageFormat;
	private int orientationDegree;
	
	public PictureInfo(String uri, int targetOrientationDegree) {

		this.uri = Uri.parse(uri);
		this.orientationDegree = targetOrientationDegree;

		String uriPath = this.uri.getPath();
		// If the path has no dot, lastIndexOf returns -1, so the whole path becomes the format and
		// both isPng and isJpeg return false.
		this.imageFormat = uriPath.substring(uriPath.lastIndexOf(".") + 1);
	}

	public PictureInfo(int id, Uri uri, int orientationDegree, String bucket, String date) {

		this.id = id;
		this.uri = uri;
		this.orientationDegree = orientationDegree;
		this.bucket = bucket;
		this.date = date;

		String uriPath = this.uri.getPath();
		this.imageFormat = uriPath.substring(uriPath.lastIndexOf(".") + 1);
	}

	public Uri getUri() {

		return uri;
	}

	public String getUriPath() {

		return uri.getPath();
	}

	public String getImageFormat() {

		return imageFormat;
	}

	

	public boolean isPng() {

		if (this.imageFormat.equalsIgnoreCase("png")) {
			return true;
		}

		return false;
	}

	public boolean isJpeg() {

		if (this.imageFormat.equalsIgnoreCase("jpg") || this.imageFormat.equalsIgnoreCase("jpeg")) {
			return true;
		}

		return false;
	}

	public int getId() {

		return id;
	}

	/**
	 * The orientation is the only field that can change after construction.
	 */
	public void setOrientationDegree(int orientationDegree) {

		this.orientationDegree = orientationDegree;
	}
	
	public int getOrientationDegree() {
		
		return orientationDegree;
	}
		
	public String getBucket() {
		return bucket;
	}
	
	public String getDate() {
		return date;
	}
}
