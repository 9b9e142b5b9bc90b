/*
 * Uploads one file as a multipart request off the main thread and reports the result through
 * OnUploadResponse. BackgroundUploader calls onStart before the work and sends the file with
 * MultipartUtility in doInBackground. It joins the response lines into one string and hands that
 * string to onResponse on the main thread. A missing file or an IOException gives null instead.
 */
package com.brarano.avmessage.Utility;

import android.os.AsyncTask;
import android.util.Log;

import com.brarano.avmessage.AvatarCreation.MultipartUtility;
import com.brarano.avmessage.Constant.Webservices;

import java.io.File;
import java.io.IOException;

public class UploadFileUtil {

    /**
     * As a non-static inner class, it can only be created through an UploadFileUtil instance, for
     * example outer.new BackgroundUploader(...).
     */
    public class BackgroundUploader extends AsyncTask<Void, Integer, String> {

        private OnUploadResponse listener;
        private String url;
        private File file;
        private String fieldName;
        private String contentType;


        public BackgroundUploader(String url, File file, String contentType, String fieldName, OnUploadResponse listener) {

            this.url = url;
            this.file = file;
            this.fieldName = fieldName;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // A missing file returns null before any connection is opened, and onPostExecute
            // reports that as a failure.
            if (!file.exists()) {
                return null;
            }
            MultipartUtility multipart;
            StringBuilder strResponse = new StringBuilder();
            try {
                multipart = new MultipartUtility(url);
                multipart.addFilePart("ozVTgixkDpDrSyVq3oo81f9aSvQrDqDR", file);

                // finish completes the request and returns the reply as lines. They are appended
                // with no separator, so line breaks in the reply body are dropped.
                for (String line : multipart.finish()) {
                    strResponse.append(line);
                }
                Log.d("AUDIO", "uploadImage response:" + strResponse.toString());
                return strResponse.toString();

            } catch (IOException e) {
                Log.e("AUDIO", "uploadImage IOException:" + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResponse) {

            // Only null counts as failure; any other string, even an empty one, goes to onResponse
            // as success.
            if (strResponse == null) {
                listener.onResponse(false, null);
            } else {
                listener.onResponse(true, strResponse);
            }
        }
    }

    public interface OnUploadResponse {
        void onSetMax(int max);
        void onStart();
        void onResponse(boolean status, String response);
        void onProgress(int progress);
        void onFinishUpload();
    }
}
