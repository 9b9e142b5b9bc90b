/*
 * Puts a text watermark on a video and saves the result to a public Movies subfolder.
 * doInBackground draws "@" plus a user name onto a drawable and writes it as a PNG. It copies the
 * source video to a timestamped file, loads the FFmpeg binary and, once loading succeeds, calls
 * concatenate. concatenate overlays the PNG near the bottom-left corner and encodes the output
 * with libx264. On success the output is registered with the media scanner, and the temporary copy
 * and the source are deleted. The outcome goes to the optional Handler (what 1 with the content
 * Uri, what 2 on failure) or to a Toast. The progress dialog is shared state: a constructor
 * creates or accepts one, concatenate replaces it with a bar measured in milliseconds, onProgress
 * advances it and onFinish dismisses it.
 */
package com.brarano.avmessage.AsyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brarano.avmessage.R;
import com.brarano.avmessage.UserSettings.PreferenceStore;
import com.brarano.avmessage.Utility.ApplicationUtilities;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;

public class WaterMarkVideoTask extends AsyncTask<String, Integer, Integer> {
    private static final String TAG = "WATERMARK";
    /**
     * Path of the PNG written by doInBackground; concatenate passes it as FFmpeg's second input,
     * so it must be set before concatenate runs.
     */
    String watermarkImagePath;
    /**
     * Temporary copy of the source video, deleted when FFmpeg succeeds.
     */
    private File outputFile;
    String outputVideoUrl;
    String videoUrl;
    /**
     * Final watermarked file: the output folder, then "TaDaTime_", then the source's base name and
     * ".mp4". For example, a source named clip1.3gp becomes TaDaTime_clip1.mp4; this path is also
     * what the media scanner registers.
     */
    private String mergedVideoUrl;
    ProgressDialog progressDialog;
    Activity activity;
    /**
     * Optional. When it is null, success is shown as a Toast and failure is not reported.
     */
    Handler activityHandler;
    private boolean commandValidationFailedFlag = false;
    /**
     * Creates and shows a progress dialog during construction, so this constructor has to be
     * called on the UI thread.
     */
    public WaterMarkVideoTask(Activity activity, String videoURL){
        videoUrl=videoURL;
        this.activity=activity;
        if(progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(activity);
            progressDialog.show();
        }else{
            progressDialog.show();
        }

    }
    /**
     * videoFileLength holds the source duration in ms and becomes the progress bar maximum; it
     * stays 0 until doInBackground measures it. This constructor reuses the caller's dialog
     * without showing it again, and creates and shows one only when none is passed.
     */
    long videoFileLength=0; public WaterMarkVideoTask(Activity activity, String videoURL, ProgressDialog progressDialog){
        videoUrl=videoURL;
        this.activity=activity;
        if(progressDialog != null) {
            this.progressDialog = progressDialog;
        }else{
            this.progressDialog = ApplicationUtilities.createProgressDialog(activity);
            this.progressDialog.show();
        }

    }
    /**
     * The dialog is assigned inside a runnable posted to the UI thread, so this constructor can be
     * called from any thread, but the field stays null until that runnable has run.
     */
    public WaterMarkVideoTask(final Activity activity, String videoURL, final ProgressDialog progressDialog, Handler handler){
        videoUrl=videoURL;
        this.activity=activity;
        this.activityHandler=handler;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null) {
                    WaterMarkVideoTask.this.progressDialog = progressDialog;
                }else{
                    WaterMarkVideoTask.this.progressDialog = ApplicationUtilities.createProgressDialog(activity);
                    WaterMarkVideoTask.this.progressDialog.show();
                }
            }
        });






    }
    /**
     * Like the two-argument constructor, except the result is also reported through
     * activityHandler.
     */
    public WaterMarkVideoTask(Activity activity, String videoUrl, Handler activityHandler){
        this.videoUrl=videoUrl;
        this.activity=activity;
        this.activityHandler=activityHandler;
        if(progressDialog == null) {
            progressDialog = ApplicationUtilities.createProgressDialog(activity);
            progressDialog.show();
        }else{
            progressDialog.show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {

            //save the watermark image in the app's external files folder

            Bitmap icBitmap;
            // The watermark text is "@" plus the first argument when that argument is non-empty,
            // otherwise "@" plus the name stored in PreferenceStore.
            if(strings!=null&&strings.length>0&&!TextUtils.isEmpty(strings[0])){
                String name=strings[0];

                icBitmap = drawTextToBitmap(activity, R.drawable.watermark_extended,"@"+name);
            }else{
                PreferenceStore preferenceStore = new PreferenceStore(activity);
                 icBitmap = drawTextToBitmap(activity, R.drawable.watermark_extended,"@"+preferenceStore.getName());
            }

            // The PNG name is fixed, so each run overwrites the previous watermark in the app's
            // external files folder.
            String imgPath = activity.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "video_watermark" + ".png";
            final File imgFile = new File(imgPath);
            FileOutputStream fOutputStream = new FileOutputStream(imgFile);
            // Scaled to exactly 186x59 px whatever the screen density, so the overlay has the same
            // pixel size in every output.
            Bitmap finalIcBitmap = Bitmap.createScaledBitmap(icBitmap, 186, 59, false);
            finalIcBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            watermarkImagePath = imgFile.toString();

            File dcimFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "TaDaTime");

            Date date = new Date();

            // The temporary copy is named by local time to the second, with an upper-case ".Mp4"
            // extension.
            String timeStampString=new SimpleDateFormat("yyyyMMdd_HHmmss").format(date.getTime());

            if (!dcimFolder.exists())
                dcimFolder.mkdirs();

            String filepath = dcimFolder.getAbsolutePath() + File.separator;
            outputFile = new File(filepath + timeStampString + ".Mp4");
            mergedVideoUrl=filepath +"TaDaTime_" +FilenameUtils.getBaseName(videoUrl) +".mp4";



            // Copies the video in 16 KiB chunks; the nested finally blocks close both streams even
            // when a read or write throws. outputVideoUrl is set only after the whole copy has
            // finished.
            InputStream in = new FileInputStream(videoUrl);
            try {
                OutputStream out = new FileOutputStream(outputFile);
                try {
                    byte[] buf = new byte[16384];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    outputVideoUrl = outputFile.toString();

                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }



        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            // The FFmpeg binary must be loaded before any command can run; encoding starts only
            // from onSuccess, and a load failure does nothing.
            FFmpeg ffmpeg = FFmpeg.getInstance(activity);
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                    ArrayList<String> listOfVedioUrls = new ArrayList<>();
                    listOfVedioUrls.add(videoUrl);


                    File file = new File(videoUrl);

                    // The duration sets the progress bar maximum. If it cannot be read, 20000 ms
                    // (20 s) is used instead.
                    try {
                        videoFileLength = getvideoFilePlayDuration(activity, file);
                    } catch (Exception ex) {
                        videoFileLength = 20000;
                        ex.printStackTrace();
                    }



                    // The list holds the source and then the target, which become concatenate's
                    // input and output paths.
                    listOfVedioUrls.add(mergedVideoUrl);
                    try {
                        concatenate(listOfVedioUrls.get(0).toString(), listOfVedioUrls.get(1).toString());
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {
        }
        return null;
    }

    public void concatenate(final String path, final String toPath) throws FFmpegCommandAlreadyRunningException {
        // -y overwrites an existing output, and the inputs are the video first and the watermark
        // PNG second. The overlay sits 10 px from the left and 10 px above the bottom (y = main_h
        // - overlay_h - 10). The video is re-encoded with libx264 at CRF 27, and "-strict -2" lets
        // FFmpeg use experimental encoders.
        final String[] cmd = new String[]
                {
                        "-y", "-i", path, "-i", watermarkImagePath, "-v", "debug",
                        "-strict", "-2", "-filter_complex", "overlay=10:y=main_h-overlay_h-10", "-vcodec", "libx264", "-crf", "27",
                        toPath
                };

        Log.d(TAG, "Concatenating " + path + " to " + toPath);

        FFmpeg ffmpeg = FFmpeg.getInstance(activity);


            // Dismisses the dialog shown since construction before replacing it, unless the
            // activity is finishing.
            if(activity.isFinishing()==false &&progressDialog !=null)
                progressDialog.dismiss();

        // The replacement is a non-cancelable horizontal bar with no count text, so the user
        // cannot close it while encoding runs.
        progressDialog = new ProgressDialog(activity,R.style.MyTheme);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setInverseBackgroundForced(false);
        progressDialog.setProgressNumberFormat(null);

        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        progressDialog.setIndeterminateDrawable(new ColorDrawable(activity.getResources().getColor(R.color.red)));
        try {
            // The maximum is the duration in ms, the same unit onProgress passes to setProgress,
            // so a full bar means the whole clip has been encoded.
            progressDialog.setMax((int)videoFileLength);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }
        progressDialog.setMessage("Please wait. Your video is now processing.");
        progressDialog.show();

        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                //save in gallery
                MediaScannerConnection.scanFile(activity,
                        new String[]{mergedVideoUrl},null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (activityHandler != null) {
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    message.obj=uri;
                                    ApplicationUtilities.monitor("WATERMARKvideo saved to gallery "+mergedVideoUrl) ;
                                    activityHandler.sendMessage(message);
                                }
                                ApplicationUtilities.monitor("WATERMARKvideo saved to gallery") ;
                            }
                        });

                // Both the temporary copy and the source video are deleted, so only the
                // watermarked output remains.
                if (outputFile != null)
                    outputFile.delete();

                File original = new File(videoUrl);
                if (original.exists()) {
                    original.delete();
                }


                if(activityHandler == null){
                    Toast.makeText(activity, "Video saved to gallery", Toast.LENGTH_SHORT).show();
                }

                    ApplicationUtilities.monitor("WATERMARK Coversion Success"+msg);
                // Removes the files directly inside a fixed videos folder under the external
                // storage root.
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File newFileToCheck = new File(sdcard + "/Avatar" + File.separator + "videos");
                deleteFolder(newFileToCheck);
            }

            @Override
            public void onFailure(String msg) {

                // what 2 signals failure; it is sent only when a Handler was given.
                Message message = Message.obtain();
                message.what = 2;
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File newFileToCheck = new File(sdcard + "/Avatar" + File.separator + "videos");
                newFileToCheck.delete();

                if (activityHandler != null) {
                    activityHandler.sendMessage(message);
                }

            }

            @Override
            public void onProgress(String s) {

                // FFmpeg status lines carry text such as "time=00:01:05.00 bitrate=...". The part
                // between "time=" and " bitrate" is parsed as a UTC time on 1970-01-01, which
                // gives the elapsed milliseconds; "00:01:05.00" becomes 65000.
                int startTimeIndex =s.indexOf("time=");
                int bitrateIndex =s.indexOf(" bitrate");
                Date date;
                if(startTimeIndex!=-1&&bitrateIndex!=-1){
                    String processumSpanedTimeString = s.substring(startTimeIndex + 5, bitrateIndex);
                    if(processumSpanedTimeString!=""){
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            date = formatter.parse("1970-01-01" + " "+processumSpanedTimeString);
                            progressDialog.setProgress((int)date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

                // Runs after both success and failure; the dialog is dismissed and cleared only
                // while the activity is not finishing.
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            }

        });
    }
    public Bitmap drawTextToBitmap(Context gContext,
                                   int resourceId,
                                   String gText) {

        Resources resources = gContext.getResources();
        // The density factor converts the 12-unit text size into pixels below.
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(resources, resourceId);

        android.graphics.Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - #3D3D3D
        paint.setColor(Color.rgb(61,61,61));
        // text size in pixels
        float textSize = 12 * scale;
        // For example, 12 × 3.0 gives a 36 px text size on a density-3 screen; the cast truncates
        // any fraction.
        paint.setTextSize((int) (textSize));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text onto the Canvas
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);

        paint.setColor(Color.WHITE);
        // The text starts one third of the way across the image. For example, width 300 gives (300
        // - 100) / 2 = 100. The baseline sits textSize pixels down from the top edge.
        int marginX= (bitmap.getWidth()-bitmap.getWidth()/3)/2;

        canvas.drawText(gText, marginX, textSize , paint);
        return bitmap;
    }


    /**
     * Returns the duration metadata in milliseconds. If the duration is missing, Long.parseLong
     * throws NumberFormatException, which the caller catches. The retriever is released in every
     * case.
     */
    public  long getvideoFilePlayDuration(Context context, File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            String time=
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisec = Long.parseLong(time);
            return timeInMillisec;
        }catch (Throwable th){
            throw th;
        } finally {
            retriever.release();
        }

    }

    /**
     * Deletes only the direct children of dir, and File.delete does not remove a child directory
     * that still has contents. The directory itself is kept, and nothing happens when dir is not a
     * directory.
     */
    public void deleteFolder(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                try {
                    File file = new File(dir, children[i]);
                    file=file.getCanonicalFile();
                    file.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
