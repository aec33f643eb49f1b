/*
 * Holds one picture's id, path, orientation, bucket and date, and derives an image format from the
 * path's extension for isPNG to test. The two-argument constructor leaves id at 0 and bucket and
 * date null.
 */
package com.privodex.lib.engine;

public class JBPictureInfo {

	private int id;
	private String path;
	private int orientation;
	private String bucket;
	private String date;
	private String imageFormat;
	
	public JBPictureInfo(int id, String path, int orientation, String bucket, String date) {
		this.id = id;
		this.path = path;
		this.orientation = orientation;
		this.bucket = bucket;
		this.date = date;
		
		// Takes the text after the last dot, so "dir/shot.PNG" gives "PNG", which isPNG accepts
		// because it ignores case; a path with no dot gives the whole path, since lastIndexOf
		// returns -1 and the substring starts at 0.
		this.imageFormat = path.substring(path.lastIndexOf(".") + 1, path.length());
	}
	
	public JBPictureInfo(String path, int orientation) {
		this.path = path;
		this.orientation = orientation;
		
		this.imageFormat = path.substring(path.lastIndexOf(".") + 1, path.length());
	}
	
	public String getBucket() {
		return this.bucket;
	}
	
	public String getDate() {
		return this.date;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getImageFormat() {
		return this.imageFormat;
	}
	
	public int getOrientation() {
		return this.orientation;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public boolean isPNG() {
		return imageFormat.equalsIgnoreCase("png");
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
