/*
 * Downloads an image from a URL on a background task, decodes it to a Bitmap, writes it as a PNG
 * to a target file and reports the outcome with a "DOWNLOAD_IMAGE_FINISHED" native message.
 * download keeps at most one running task per target path. A second request for the same file only
 * adds its tag to the running task, so one completion message carries every tag that asked for
 * that file. Each task removes itself from its owner's list after sending its message. openStream
 * opens the HTTP connection, follows one 301 or 302 redirect and unwraps gzip content.
 */
package com.privera.android.horque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/** Image download utils */

public class ImageDownloader {

    /**
     * Tasks that have not finished yet: download adds to it and each task removes itself through
     * removeTask at the end of onPostExecute.
     */
    List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public ImageDownloader() {
    }

    public void download(String url, File filesave, String tag) {

        for (DownloadTask task : tasks) {
            // File.compareTo compares the abstract path strings, so "a/pic.png" and an absolute
            // path to the same file count as different targets and would start two tasks.
            if (task.getFile().compareTo(filesave) == 0) {
                task.addTag(tag);
                return;
            }
        }

        DownloadTask task = new DownloadTask(this, filesave, tag);
        tasks.add(task);
        // The URL becomes urls[0] in doInBackground, and the decode runs off the calling thread.
        task.execute(url);
    }

    public void removeTask(DownloadTask task) {
        tasks.remove(task);
    }

    class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageDownloader owner;
        private final File target;
        private Set<String> tags = new HashSet<String>();
        /**
         * Set by fetchBitmap in the background and read and possibly cleared in onPostExecute. It
         * is true only when a bitmap was decoded and then saved.
         */
        private boolean success;

        public DownloadTask(ImageDownloader owner, File dest, String tag) {
            this.owner = owner;
            target = dest;

            addTag(tag);
        }

        /**
         * Returns null with success false when openStream gives no stream or when opening,
         * decoding or closing throws.
         */
        private Bitmap fetchBitmap(String url) {
            try {
                InputStream in = openStream(url);
                if (in != null) {
                    Bitmap bitLoaded = BitmapFactory.decodeStream(in);
                    in.close();
                    // Data that is not an image decodes to null, which is no success.
                    success = bitLoaded != null;
                    return bitLoaded;
                }
            } catch (Exception e) {
                Log.e("Horque", "***ERROR: " + e.toString());
                e.printStackTrace();
            }
            success = false;
            return null;
        }

        public File getFile() { return target; }

        /**
         * A null tag is stored as "", which is what the media scanner check in onPostExecute looks
         * for. Repeated tags collapse because tags is a set.
         */
        public void addTag(String tag) {
            if (tag == null) {
                tag = "";
            }
            tags.add(tag);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return fetchBitmap(urls[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            // Stays "" on any failure, so the native side gets an empty path together with success
            // false.
            String filepath = "";

            // trigger a file save operation
            String downloadedLocation = saveBitmap(bitmap);
            if (downloadedLocation != null) {
                filepath = downloadedLocation;
            } else {
                success = false;
            }

            // With only the empty tag, a saved file is also handed to the media scanner.
            if (downloadedLocation != null && tags.size() == 1 && tags.contains("")) {
                // notify the media scanner
                MediaScannerConnection.scanFile(HorqueActivity.getCurrentActivity(), new String[]{target.toString()}, null, null);
            }

            // Arguments are the success flag, the saved path or "", and every tag as an array. The
            // order of the tags follows the HashSet and is not fixed.
            NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", success, filepath, tags.toArray(new String[0]));

            // Removed only after the message is sent, so a download of the same file requested
            // after this point starts a new task.
            owner.removeTask(this);
        }

        /**
         * Replaces any existing file with a PNG of the bitmap and returns its path, or returns
         * null when there is no target or bitmap, or when opening or writing the file throws. PNG
         * is lossless, so the quality value 85 has no effect on the output.
         */
        private String saveBitmap(Bitmap bitmap)
        {
            if (target != null && bitmap != null)
            {
                if (target.exists())
                {
                    target.delete();
                }

                try (FileOutputStream out = new FileOutputStream(target))
                {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
                    out.flush();
                    return target.getPath();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Returns a buffered stream, gunzipped when the response's Content-Encoding is exactly "gzip".
     * On a malformed URL or any other exception it logs and returns null. The caller owns the
     * returned stream and must close it.
     */
    public static InputStream openStream(String location) {
        InputStream stream = null;
        try{
            Log.d("Horque", ">>>>>>>>>>>>>>>>>> IMAGE DOWNLOADER: " + location);
            URL url = new URL(location);
            HttpURLConnection urlconnection = (HttpURLConnection) url.openConnection();
            // getResponseCode connects and reads the status line. A 301 or 302 is followed once to
            // its Location header, and a second redirect is not followed.
            int code = urlconnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirectLocation = urlconnection.getHeaderField("Location");
                url = new URL(redirectLocation);
                urlconnection = (HttpURLConnection) url.openConnection();
            }
            String contentencoding = urlconnection.getContentEncoding();
            if (contentencoding != null && contentencoding.equals("gzip")) {
                stream = new GZIPInputStream(new BufferedInputStream(urlconnection.getInputStream()));
            } else {
                stream = new BufferedInputStream(urlconnection.getInputStream());
            }
        }catch (MalformedURLException e) {
            Log.e("Horque", "***ERROR: Malformed URL sent to HttpDownload  :  " + location
                    + "\n" + ((e.getMessage() != null) ? e.getMessage() : "NULL EXCEPTION"));
            e.printStackTrace();
        }catch (Exception e) {
            Log.e("Horque", "***ERROR: " + e.toString());
            e.printStackTrace();
        }
        return stream;
    }

}
