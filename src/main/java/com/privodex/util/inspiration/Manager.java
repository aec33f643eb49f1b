/*
 * Drives the paged post list. The constructor copies the intent's string and drawable lists into
 * Common, builds the list layout and adapter, and routes their button, click and scroll events
 * back here. loadInspirations fetches the user's first media page. Each time the list reaches its
 * end, loadMoreInspirations fetches the next page using the last post id as a cursor. Parsed posts
 * go into totalPosts, the adapter and InfoManager's bitmap loading. The loadingPost and
 * moreAvailablePosts flags keep page requests from overlapping and stop paging after the last
 * page.
 */
package com.privodex.util.inspiration;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.privodex.GlobalControl;
import com.privodex.util.inspiration.post.Info;
import com.privodex.util.inspiration.post.InfoManager;
import com.privodex.util.inspiration.post.ListAdapter;
import com.privodex.util.inspiration.post.ListLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Manager {
	
	/**
	 * Intent extra keys under which the activity reads the tablet flag, the string list and the
	 * drawable id list.
	 */
	public static final String INSPIRATION_IS_TABLET = "INSPIRATION_IS_TABLET";
	public static final String INSPIRATION_STRING_ARRAY = "INSPIRATION_STRING_ARRAY";
	public static final String INSPIRATION_DRAWABLE_ARRAY = "INSPIRATION_DRAWABLE_ARRAY";
	
	/**
	 * Positions in the string list, which needs at least INSPIRATION_STRING_ARRAY_COUNT (7)
	 * entries or setStringArray throws IndexOutOfBoundsException.
	 */
	public static final int INSPIRATION_ERROR_INDEX = 0;
	public static final int INSPIRATION_ERROR_MESSAGE_INDEX = 1;
	
	public static final int INSPIRATION_DIALOG_OK_INDEX = 2;

	public static final int INSPIRATION_INSTAGRAM_USER_NAME_INDEX = 3;
	public static final int INSPIRATION_INSTAGRAM_TAG_NAME_INDEX = 4;
	
	public static final int INSPIRATION_CACHE_FOLDER_NAME_INDEX = 5;
	
	public static final int INSPIRATION_TITLE_INDEX = 6;
	
	public static final int INSPIRATION_STRING_ARRAY_COUNT = 7;
	
	/**
	 * Positions in the drawable resource id list, which likewise needs at least 3 entries.
	 */
	public static final int INSPIRATION_TOP_SHADOW_INDEX = 0;
	public static final int INSPIRATION_BOTTOM_SHADOW_INDEX = 1;
	public static final int INSPIRATION_CLOSE_INDEX = 2;

	public static final int INSPIRATION_DRAWABLE_ARRAY_COUNT = 3;


    private WeakReference<Context> context;
	/**
	 * Set only by setDelegate. Until that is called the field is null, and close, tag or
	 * error-dialog callbacks throw NullPointerException.
	 */
	private WeakReference<Delegate> delegate;
	
	public ListLayout listLayout;
	private ListAdapter postAdapter;
	
	public ArrayList<Info> totalPosts;
	private AsyncStringRequest asyncRequest;
	
	/**
	 * Id of the last image post of the most recent page, sent as max_id for the next page. It is
	 * null before the first page arrives and after a page with no image posts.
	 */
	private String lastPostId;
	
	/**
	 * Both flags start false in the constructor. moreAvailablePosts mirrors the last page's
	 * more_available value, and loadingPost is true while a page request is pending.
	 */
	private Boolean moreAvailablePosts;
	private Boolean loadingPost;
	
	public Manager(Context context, boolean isTablet, ArrayList<String> strings, ArrayList<Integer> drawables) {
		Common.isTablet = isTablet;
		setStringArray(strings);
		setDrawableArray(drawables);
		this.context = new WeakReference<Context>(context);
		postAdapter = new ListAdapter(this.context.get());
		listLayout = new ListLayout(this.context.get()) {
			protected void onCloseButtonClick(View v) {
				cancel();
			}
			
			protected void onTagButtonClick(View v)	{
				if (delegate.get() != null) {
					delegate.get().ManagerHashTagClicked();
				}
			}
			
			protected void onListViewLast() {
				onListLayoutListViewLast();
			}
			
			protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on position 0 and on the last position are ignored. In a 5-item adapter
				// only positions 1 to 3 pass their post's link to the delegate.
				if (listView.getAdapter().getCount() != position + 1 && position != 0) {
					String clickedPost = ((Info)listView.getItemAtPosition(position)).postLink;
					
					String userPath = "http://instagram.com/" + Common.instagramUserName;

					if (delegate.get() != null) {
						// Every item click passes the clicked post's link to the delegate.
						delegate.get().ManagerListItemClicked(clickedPost);
					}
				}
			}
		};
		
		listLayout.listView.setAdapter(postAdapter);
		
		totalPosts = new ArrayList<Info>();
		
		loadingPost = false;
		moreAvailablePosts = false;
	}
	
	private void cancel() {
        if (delegate.get() != null) {
        	delegate.get().ManagerCancelled();
        }
    }
	
	private void onListLayoutListViewLast() {
		// Reaching the end while a request is pending does nothing, so this path starts at most
		// one page request at a time.
		if (!loadingPost) {
			listLayout.listView.showLastProgress();
			loadMoreInspirations();
		}
	}
	
	public void setDelegate(Delegate delegate) {
        this.delegate = new WeakReference<Delegate>(delegate);
    }
	
	private void setStrings(String errorTitle, String errorMessage, String okString) {
		Common.errorTitle = errorTitle;
		Common.errorMessage = errorMessage;
		Common.dialogOK = okString;
	}
	
	private void setInstagramUserName(String instagramUserName) {
		Common.instagramUserName = instagramUserName;
	}
	
	private void setInstagramTagName(String instagramTagName) {
		Common.instagramTagName = instagramTagName;
	}
	
	private void setCacheFolderName(String cacheFolderName) {
		Common.cacheFolderName = cacheFolderName;
	}

	private void setInspirationTitle(String inspirationTitle) {
		Common.inspirationTitle = inspirationTitle;
	}
	
	private void setDrawableArray(ArrayList<Integer> drawableArray) {
		Common.topShadowDrawable = drawableArray.get(INSPIRATION_TOP_SHADOW_INDEX);
		Common.bottomShadowDrawable = drawableArray.get(INSPIRATION_BOTTOM_SHADOW_INDEX);
		Common.closeArrowDrawable = drawableArray.get(INSPIRATION_CLOSE_INDEX);
	}
	
	private void setStringArray(ArrayList<String> stringArray) {
		setStrings(stringArray.get(INSPIRATION_ERROR_INDEX), stringArray.get(INSPIRATION_ERROR_MESSAGE_INDEX), stringArray.get(INSPIRATION_DIALOG_OK_INDEX));
		setInstagramUserName(stringArray.get(INSPIRATION_INSTAGRAM_USER_NAME_INDEX));
		setInstagramTagName(stringArray.get(INSPIRATION_INSTAGRAM_TAG_NAME_INDEX));
		setCacheFolderName(stringArray.get(INSPIRATION_CACHE_FOLDER_NAME_INDEX));
		setInspirationTitle(stringArray.get(INSPIRATION_TITLE_INDEX));
	 }
	
	public void clear() {
		// Cancelling first keeps the pending task's onPostExecute from running, because AsyncTask
		// skips it after cancel. This matters because listLayout is nulled below.
		if (asyncRequest != null) {
			asyncRequest.cancel();
		}
		InfoManager.releaseManager();
        postAdapter.clear();
		totalPosts.clear();
		listLayout.listView.setAdapter(null);
		listLayout = null;
	}
	
	public int getLoadedImageCount() {
		if (totalPosts == null) {
			return 0;
		}
		return totalPosts.size();
	}
	
	public void loadInspirations() {
		listLayout.showProgress();
		
		// loadingPost stays true if the request fails or there is no network, so reaching the list
		// end starts no further load.
		loadingPost = true;
		
		if (Util.isNetworkConnectionAvailable(context.get())) {
			asyncRequest = new AsyncStringRequest(Util.getMediaPath(Common.instagramUserName)) {
				@Override
				protected void asyncRequestCompleted(String param) {
					PostParser parser;
					ArrayList<Info> newPostList;
					
					parser = new PostParser(param);
					newPostList = parser.getPosts();
					
					// The paging state is taken from this response, so the next end-of-list load
					// asks for posts after this page's last id.
					moreAvailablePosts = parser.getMoreAvailable();
					lastPostId = parser.getLastPostId();
					
					totalPosts.addAll(newPostList);
					postAdapter.addPosts(newPostList);
					
					InfoManager.getManager().loadBitmaps(newPostList);
					
					listLayout.hideProgress();
					loadingPost = false;
					
					asyncRequest = null;
				}
				
				@Override
				protected void asyncRequestError() {
					showErrorAlertDialog();
					
					asyncRequest = null;
				}
			};
			asyncRequest.start();
		} else {
			showErrorAlertDialog();
		}
	}
	
	public void loadMoreInspirations() {
		if (moreAvailablePosts) {
			loadingPost = true;
			
			if (Util.isNetworkConnectionAvailable(context.get())) {
				asyncRequest = new AsyncStringRequest(Util.getMediaPathMaxId(Common.instagramUserName, lastPostId)) {
					@Override
					protected void asyncRequestCompleted(String param) {
						PostParser parser;
						ArrayList<Info> newPostList;
						
						parser = new PostParser(param);
						newPostList = parser.getPosts();
						
						moreAvailablePosts = parser.getMoreAvailable();
						// On the last page the footer shrinks to half its current height, for
						// example from 120 px to 60 px.
						if (!moreAvailablePosts) {
							int pad = (int) (listLayout.listView.footerView.getHeight() * 0.5);
							listLayout.listView.setFooterViewHeight(pad);
						}
						lastPostId = parser.getLastPostId();
						
						totalPosts.addAll(newPostList);
						postAdapter.addPosts(newPostList);

						InfoManager.getManager().loadBitmaps(newPostList);

						listLayout.listView.hideLastProgress();
						loadingPost = false;
						
						asyncRequest = null;
					}
					
					@Override
					protected void asyncRequestError() {
						showErrorAlertDialog();
						
						asyncRequest = null;
					}
				};
				asyncRequest.start();
			} else {
				showErrorAlertDialog();
			}
		} else {
			// With no more pages, the end spinner that onListLayoutListViewLast showed is just
			// hidden. This path is also taken before the first page arrives, because
			// moreAvailablePosts starts false.
			listLayout.listView.hideLastProgress();
		}
	}

    public void showErrorAlertDialog() {
        String title = Common.errorTitle;
        String message = Common.errorMessage;
        String confirm = Common.dialogOK;

        // The dialog gets a Runnable that calls cancel, which sends ManagerCancelled to the
        // delegate; in the activity that leads to clearing and going back.
        GlobalControl.showDialog(title, message, confirm, null, new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, null);
    }
	
	/**
	 * Callbacks to the hosting screen for closing, the tag button and item clicks with the post
	 * link.
	 */
	public interface Delegate {
		void ManagerCancelled();
		void ManagerHashTagClicked();
		void ManagerListItemClicked(String clickedPost);
	}

}
