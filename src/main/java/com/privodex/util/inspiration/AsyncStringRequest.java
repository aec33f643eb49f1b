/*
 * Wraps one AsyncTask with the same callback shape as the cache request: onPostExecute treats an
 * empty string as an error and passes any other result to asyncRequestCompleted. start runs the
 * task on AsyncTask's default executor, and only once per instance, since a task cannot be
 * executed twice.
 */
package com.privodex.util.inspiration;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncStringRequest {
	private WeakReference<AsyncTask<String, Integer, String>> requestTask;
	private AsyncTask<String, Integer, String> heldTask;
	private String requestPath;
	
	
	public AsyncStringRequest(String path) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onProgressUpdate(Integer... progress) {
			}
			
			@Override
			protected String doInBackground(String... urls) {
				return "";
			}

			@Override
			protected void onPostExecute(String param) {
				if (param.length() != 0) {
					asyncRequestCompleted(param);
				} else {
					asyncRequestError();
				}
			    this.cancel(true);
			}
		};
		
		requestPath = path;
		requestTask = new WeakReference<AsyncTask<String, Integer, String>>(task);
		heldTask = task;
	}
	
	public void start() {
		requestTask.get().execute(requestPath);
	}
	
	public void cancel() {
		requestTask.get().cancel(true);
	}
	
	protected void asyncRequestCompleted(String str) {}
	protected void asyncRequestError() {}

}
