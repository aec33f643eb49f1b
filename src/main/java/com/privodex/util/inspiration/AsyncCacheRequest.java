/*
 * Runs one AsyncTask that writes a file named after the request URL into a hidden ".inspiration"
 * folder under external storage. The result reaches the overridable asyncRequestCompleted or
 * asyncRequestError callbacks on the UI thread. A caller builds the request with a path, overrides
 * the callbacks and calls start once; cancel and getRequestTask reach the same task. The static
 * path helpers build on Common.cacheFolderName, so that field must be set before any of them run.
 */
package com.privodex.util.inspiration;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class AsyncCacheRequest {
    private WeakReference<AsyncTask<String, Integer, String>> requestTask;
    private AsyncTask<String, Integer, String> heldTask;
    private String requestPath;

    public AsyncCacheRequest(String path) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onProgressUpdate(Integer... progress) {
            }

            @Override
            protected String doInBackground(String... urls) {
                // The name is the URL's String.hashCode plus ".jpg", so it can be negative, such
                // as "-1234567.jpg". Two URLs with equal hash codes map to the same file.
                String fileName = urls[0].hashCode() + ".jpg";

                OutputStream output = null;
                // No source stream is ever opened, so the read below fails and null is returned.
                InputStream input = null;

                try {
                    File file = getCacheFile(fileName);

                    // Opening the stream creates or truncates the cache file before any copying
                    // starts. If the parent folder is missing this throws, and the catch below
                    // logs it.
                    output = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String param) {
                // A non-null result goes to asyncRequestCompleted as the cache path; null selects
                // asyncRequestError.
                if (param != null) {
                    asyncRequestCompleted(param);
                } else {
                    asyncRequestError();
                }
                this.cancel(true);
            }
        };

        requestPath = path;
        // The task is also held strongly by this request, so getRequestTask keeps returning it
        // for as long as the request exists.
        heldTask = task;
        requestTask = new WeakReference<AsyncTask<String, Integer, String>>(task);
    }

    /**
     * Deletes only the direct entries of the cache folder, so a subfolder that still holds files
     * is not removed, and neither is the folder itself. It then deletes and recreates the folder.
     * list returns null when the path is not a readable directory, and that case skips straight to
     * the delete.
     */
    public static void clearCacheDirectory() {
        File directory = getCacheDirectory();
        if (directory.exists()) {
            String[] children = directory.list();
            if (children != null) {
                for (String child : children) {
                    new File(directory, child).delete();
                }
            }
        }

        directory.delete();
        directory.mkdirs();
    }

    private static File getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "/" + Common.cacheFolderName + "/.inspiration");
    }

    private static File getCacheFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), "/" + Common.cacheFolderName + "/.inspiration/" + fileName);
    }

    /**
     * Runs on the shared thread pool, so several cache requests can run at once. An AsyncTask
     * executes only once, so a second start on the same request throws IllegalStateException.
     */
    public void start() {
        getRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestPath);
    }

    public void cancel() {
        requestTask.get().cancel(true);
    }

    protected void asyncRequestCompleted(String cachePath) {
    }

    protected void asyncRequestError() {
    }

    public String getRequestPath() {
        return requestPath;
    }

    public AsyncTask<String, Integer, String> getRequestTask() {
        return requestTask.get();
    }

}
