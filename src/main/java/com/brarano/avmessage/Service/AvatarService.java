/*
 * An IntentService that POSTs a JSON body to a URL and returns the response text through a
 * ResultReceiver. The caller passes "receiver", "url", "request" and "requestId" extras. The
 * receiver first gets STATUS_RUNNING, then either STATUS_FINISHED with "result" and "requestId",
 * or STATUS_ERROR with a no-internet message under EXTRA_TEXT. Work runs on the IntentService
 * worker thread, which is why the blocking OkHttp call is allowed. callingOKhttp3AsyncRequest
 * separately starts a background video download and returns its target path before the data is
 * written.
 */
package com.brarano.avmessage.Service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.brarano.avmessage.R;
import com.brarano.avmessage.Utility.ApplicationUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AvatarService extends IntentService {
    /**
     * Result codes sent to the ResultReceiver, which callers compare against in onReceiveResult.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    private static final String TAG = "AvatarService";

    public AvatarService() {
        super(AvatarService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null) {
            Log.d(TAG, "Service Started!");
            final ResultReceiver receiver = intent.getParcelableExtra("receiver");
            String url = intent.getStringExtra("url");
            String request = intent.getStringExtra("request");
            String requestId = intent.getStringExtra("requestId");
            Bundle bundle = new Bundle();

            // Without a URL or a receiver there is no one to answer, so the intent is only logged.
            if (!TextUtils.isEmpty(url) && receiver != null) {
                receiver.send(STATUS_RUNNING, Bundle.EMPTY);

                try {
                    if (ApplicationUtilities.isNetworkAvailable(getApplicationContext())) {
                        String response = callingOKhttp3Request(url, request);

                        // For an empty body this only logs, and the receiver gets no status after
                        // STATUS_RUNNING.
                        if (response != null && !TextUtils.isEmpty(response)) {
                            bundle.putString("result", response);
                            bundle.putString("requestId", requestId);
                            receiver.send(STATUS_FINISHED, bundle);
                        } else {
                            Log.d(getResources().getString(R.string.empty_response).toString(), Intent.EXTRA_TEXT);
                        }

                    } else {
                        // When no network is available, no request is attempted and the receiver
                        // gets the no-internet text right away.
                        bundle.putString(Intent.EXTRA_TEXT, getResources().getString(R.string.alert_no_internet).toString());
                        receiver.send(STATUS_ERROR, bundle);
                    }

                } catch (Exception e) {
                    // Any exception, including timeouts and other IOExceptions, is reported with
                    // the same no-internet text as a missing network.
                    Log.d(TAG, "Exception" + e.getMessage());
                    bundle.putString(Intent.EXTRA_TEXT, getResources().getString(R.string.alert_no_internet).toString());
                    receiver.send(STATUS_ERROR, bundle);
                }
            }
        }

        Log.d(TAG, "Service Stopping!");

    }

    private String callingOKhttp3Request(String url, String request) throws IOException {

        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
        // Each call builds a new client with 30-second connect, write and read timeouts.
        okhttpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okhttpClientBuilder.build();
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        // The request string is sent as-is with a JSON UTF-8 content type. The receiving code
        // expects valid JSON, but nothing here checks it.
        RequestBody body = RequestBody.create(JSON, request);
        Request mRequest = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = okHttpClient.newCall(mRequest).execute();
        // The body text is returned whatever the HTTP status code was.
        return response.body().string();
    }

    /**
     * Enqueues a GET and returns at once. The returned path names a file that is written only when
     * onResponse completes.
     */
    private String callingOKhttp3AsyncRequest(String url, String videoName) throws IOException {

        OkHttpClient client = new OkHttpClient();
        final File fileDirectory = getApplicationContext().getExternalFilesDir(null);
        Date c = Calendar.getInstance().getTime();
        // hh is the 12-hour clock, so two times twelve hours apart give the same hour digits in
        // the name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
        final String timeStamp = df.format(c);

        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        // The target is <external files dir>/videos/<videoName><timestamp>.mp4.
        final File filePath = new File(fileDirectory.getAbsolutePath()+ File.separator+"videos"+ File.separator + videoName + timeStamp+".mp4");
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("VIDEO_SERVICE_RES",String.valueOf(response.body().contentLength())+" ");
                InputStream inputStream = response.body().byteStream();
                int len = 0;

                // The whole body is buffered in memory in reads of up to 16 KB each, then written
                // to the file in a single call.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[16*1024];
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    Log.d("VIDEO_SERVICE_LENGTH", String.valueOf(buffer.length) + " ");

                    bos.write(buffer, 0, len);
                }

                bos.flush();
                byte[] VideoArry = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(filePath.getPath());
                fos.write(VideoArry);
                fos.close();
            }
        });
        return filePath.getAbsolutePath();
    }

}
