/*
 * Process-wide singleton that downloads post images through AsyncCacheRequest, always the
 * thumbnail first and then the standard image. It records the cache file path each finished
 * request produced and hands the decoded bitmap to the InfoView registered for that URL. The four
 * maps are keyed by request URL and guarded by the manager's monitor. Completion callbacks hold
 * the lock only to update the maps and read the observer; decoding and view updates happen outside
 * it. After clear the maps are null, so releaseManager drops the instance and the next getManager
 * builds a fresh one.
 */
package com.privodex.util.inspiration.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.util.inspiration.AsyncCacheRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoManager {
	
	/**
	 * volatile so the double-checked getManager publishes a fully constructed instance to other
	 * threads.
	 */
	private static volatile InfoManager sharedManager = null;

	private HashMap<String, Boolean> loadStartedPathes; // 로딩을 시작한 path
	private HashMap<String, String> loadCompletedCachePathes; // 로딩을 마친후 cache path
	/**
	 * Requests still running, keyed by URL. An entry is removed on completion or error; clear
	 * cancels whatever is left.
	 */
	private HashMap<String, AsyncCacheRequest> loadingAsyncTasks;
	
	/**
	 * Holds one view per URL: a later registration for the same URL replaces the earlier one.
	 */
	private HashMap<String, InfoView> loadBitmapObserverInfoViews;
	
	private InfoManager() {
		
		loadStartedPathes = new HashMap<String, Boolean>();
		loadCompletedCachePathes = new HashMap<String, String>();
		loadingAsyncTasks = new HashMap<String, AsyncCacheRequest>();
		loadBitmapObserverInfoViews = new HashMap<String, InfoView>();
		// Empties the on-disk cache at creation; the new maps hold no paths into it anyway.
		AsyncCacheRequest.clearCacheDirectory();
	}
	
    /**
     * 매니저를 가져온다
     */
	public static InfoManager getManager() {
		if (sharedManager == null) {
			synchronized (InfoManager.class) {
				if (sharedManager == null) {
					sharedManager = new InfoManager();
				}
			}
		}
		return sharedManager;
	}
    
    /**
     * 매니저를 해제한다
     */
	public static void releaseManager() {
		if (sharedManager != null) {
			sharedManager.clear();
			sharedManager = null;
		}
	} // releaseManager
    
	public synchronized void addPostPathObserver(InfoView infoView, String requestPath) {
		loadBitmapObserverInfoViews.put(requestPath, infoView);
	} // addPostPathObserver
    public synchronized void clear() {
    	for (AsyncCacheRequest task : loadingAsyncTasks.values()) {
    		task.cancel();
    	}
		loadStartedPathes.clear();
		loadCompletedCachePathes.clear();
		loadingAsyncTasks.clear();
		loadBitmapObserverInfoViews.clear();
		// The maps are nulled, so this instance cannot serve further calls; releaseManager calls
		// clear and then discards the reference.
		loadStartedPathes = null;
		loadCompletedCachePathes = null;
		loadingAsyncTasks = null;
		loadBitmapObserverInfoViews = null;
		
		AsyncCacheRequest.clearCacheDirectory();
    }
	
	/**
	 * 캐시된 path에서 Bitmap을 획득하는 함수, 없으면 null
	 */
	public Bitmap getBitmap(String requestPath) {
		String cachePath;
		// Only the map lookup is locked. The file decode below runs outside the lock so it does
		// not block callbacks or other callers.
		synchronized (this) {
			cachePath = loadCompletedCachePathes.get(requestPath);
		}
		if (cachePath != null) {
			// Returns null until the URL's request has completed, or when the cached file cannot
			// be decoded.
			return BitmapFactory.decodeFile(cachePath);
		}
		return null;
	}
	
	/**
	 * thumbnail 이미지를 로드한 후 standard 이미지를 로드하는 함수
	 */
	public synchronized void loadBitmap(Info postInfo) {
		// The standard image is requested only from inside the thumbnail's success callback. If
		// the thumbnail fails, the standard image is never loaded for this post.
		loadStartedPathes.put(postInfo.thumbImagePath, true);
		
		final Info _info = postInfo;
		AsyncCacheRequest thumbRequest = new AsyncCacheRequest(postInfo.thumbImagePath) {

			@Override
			protected void asyncRequestCompleted(String cachePath) {
				InfoView targetPostView;
				synchronized (InfoManager.this) {
					loadCompletedCachePathes.put(getRequestPath(), cachePath);
					loadingAsyncTasks.remove(getRequestPath());
					
					targetPostView = loadBitmapObserverInfoViews.get(getRequestPath());
				}
				// The bitmap is decoded and delivered outside the lock. The view itself decides
				// whether the path still belongs to its current post.
				if (targetPostView != null) {
					targetPostView.setImageViewBitmap(BitmapFactory.decodeFile(cachePath), getRequestPath());
				}
				
				// standard request
				synchronized (InfoManager.this) {
					loadStartedPathes.put(_info.standardImagePath, true);
				}
				
				AsyncCacheRequest standardRequest = new AsyncCacheRequest(_info.standardImagePath) {

					@Override
					protected void asyncRequestCompleted(String cachePath) {
						// done
						InfoView targetPostView;
						synchronized (InfoManager.this) {
							loadCompletedCachePathes.put(getRequestPath(), cachePath);
							loadingAsyncTasks.remove(getRequestPath());
							
							// onPostBitmapLoaded
							targetPostView = loadBitmapObserverInfoViews.get(getRequestPath());
						}
						if (targetPostView != null) {
							targetPostView.setImageViewBitmap(BitmapFactory.decodeFile(cachePath), getRequestPath());
						}
					} // asyncRequestCompleted
					
					@Override
					protected void asyncRequestError() {
						synchronized (InfoManager.this) {
							loadingAsyncTasks.remove(getRequestPath());
							loadStartedPathes.remove(getRequestPath());
						}
					} // asyncRequestError
				};
				
				// Registered before start, so a request finishing at once removes an entry that
				// already exists instead of leaving a stale one behind.
				synchronized (InfoManager.this) {
					loadingAsyncTasks.put(_info.standardImagePath, standardRequest);
				}
				standardRequest.start();
			} // asyncRequestCompleted

			@Override
			protected void asyncRequestError() {
				// fail
				synchronized (InfoManager.this) {
					loadingAsyncTasks.remove(getRequestPath());
					loadStartedPathes.remove(getRequestPath());
				}
			}
			
		};
		// The put happens before start, and the method holds the manager lock throughout. A
		// callback's synchronized block therefore waits until this method returns.
		loadingAsyncTasks.put(postInfo.thumbImagePath, thumbRequest);
		thumbRequest.start();
	} // loadBitmap
	
	/**
	 * Not synchronized as a whole; each loadBitmap takes the lock separately, and requests start
	 * in list order.
	 */
	public void loadBitmaps(ArrayList<Info> infos) {
		for (Info info : infos) {
			loadBitmap(info);
		}
	} // loadBitmaps
}
