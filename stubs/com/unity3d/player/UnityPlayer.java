// Stand-in for Unity's UnityPlayer (unity-classes.jar): the Unity engine cannot run here, so this
// is an empty FrameLayout that takes the lifecycle calls, logs the messages sent to the engine and
// answers, plainly, each one that the app waits on, through the static methods of
// Utility.UnityHelperUtilityActivity that the engine calls (posted to the main thread, as the
// engine answers later):
//  - load_home, load_avatar, load_preview, load_onboard, load_ar_view, change_character_load:
//    av_load_end (the avatar is shown). An avatar JSON sent becomes the avatar on show; load_preview
//    (a gender) starts an empty one.
//  - change_character_load, change_asset_load, change_dynamic_asset_reload, remove_asset_load and
//    change_color_load change the avatar on show (char_id, char_type_id, json_char, and no assets
//    for another character; assets and json_assets, one asset per asset type; skin_color or
//    assets_color).
//  - ut_save_avatar: nt_save_avatar with the avatar on show, which the app saves.
//  - load_ar_view and load_ar_scan: ar_core_support("1") and ar_mark_enable("1").
//  - load_chat_animation: ca_load_end.
//  - stop_ar_record (after start_ar_record): on_video_record_complete with the path of a two-second
//    plain placeholder video that the machine's ffmpeg makes; ut_record_post: such a video and its
//    thumbnail posted, as the engine posts, to the app's server (add_post), then nt_save_avatar with
//    the post JSON sent plus post_id, video_path and thumb_image. An empty path if ffmpeg fails.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brarano.avmessage.AvatarCreation.MultipartUtility;
import com.brarano.avmessage.Constant.Webservices;
import com.brarano.avmessage.Utility.UnityHelperUtilityActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /** The activity the engine answers through: the one that shows the player, else its first. */
    public static Activity currentActivity;
    private static UnityPlayer player;
    private static JSONObject avatar = new JSONObject();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        player = this;
    }

    public static void UnitySendMessage(String gameObject, final String method, final String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        final Activity activity = hostActivity();
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    answer(method, message, activity);
                } catch (JSONException e) {
                    Log.d(TAG, method + ": " + e.getMessage());
                }
            }
        });
    }

    private static Activity hostActivity() {
        if (player != null && player.getParent() instanceof View) {
            Context context = ((View) player.getParent()).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return currentActivity;
    }

    private static void answer(String method, String message, Activity activity) throws JSONException {
        switch (method) {
            case "load_home":
            case "load_avatar":
            case "load_onboard":
            case "load_ar_view":
                if (message != null && message.trim().startsWith("{")) {
                    avatar = new JSONObject(message);
                }
                if (method.equals("load_ar_view")) {
                    UnityHelperUtilityActivity.ar_core_support("1", activity);
                    UnityHelperUtilityActivity.ar_mark_enable("1", activity);
                }
                UnityHelperUtilityActivity.av_load_end(method, activity);
                break;
            case "load_preview":
                avatar = message != null && message.trim().startsWith("{") ? new JSONObject(message)
                        : new JSONObject().put("gender", message);
                UnityHelperUtilityActivity.av_load_end(method, activity);
                break;
            case "change_character_load":
                JSONObject character = new JSONObject(message);
                if (!character.optString("char_id").equals(avatar.optString("char_id"))) {
                    avatar.put("assets", "");
                    avatar.put("json_assets", "[]");
                }
                avatar.put("char_id", character.optString("char_id"));
                avatar.put("char_type_id", character.optString("char_type_id"));
                avatar.put("json_char", message);
                UnityHelperUtilityActivity.av_load_end(method, activity);
                break;
            case "change_asset_load":
            case "change_dynamic_asset_reload":
                putAsset(new JSONObject(message), true);
                break;
            case "remove_asset_load":
                putAsset(new JSONObject(message), false);
                break;
            case "change_color_load":
                JSONObject color = new JSONObject(message);
                avatar.put("Character".equals(color.optString("category")) ? "skin_color" : "assets_color",
                        color.optString("color_code"));
                break;
            case "ut_save_avatar":
                UnityHelperUtilityActivity.nt_save_avatar(avatar.toString(), activity);
                break;
            case "load_ar_scan":
                UnityHelperUtilityActivity.ar_core_support("1", activity);
                UnityHelperUtilityActivity.ar_mark_enable("1", activity);
                break;
            case "load_chat_animation":
                UnityHelperUtilityActivity.ca_load_end("1", activity);
                break;
            case "stop_ar_record":
            case "ut_record_post":
                record(activity, method.equals("ut_record_post") ? new JSONObject(message) : null);
                break;
            default:
                break;
        }
    }

    /** Puts the asset in place of the one of its type, or takes it off. */
    private static void putAsset(JSONObject asset, boolean add) throws JSONException {
        JSONArray old = new JSONArray(avatar.optString("json_assets", "[]"));
        JSONArray assets = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < old.length(); i++) {
            JSONObject item = old.getJSONObject(i);
            if (!item.optString("asset_type_name").equals(asset.optString("asset_type_name"))
                    && !item.optString("asset_id").equals(asset.optString("asset_id"))) {
                assets.put(item);
            }
        }
        if (add) {
            assets.put(asset);
        }
        for (int i = 0; i < assets.length(); i++) {
            ids.append(i > 0 ? "," : "").append(assets.getJSONObject(i).optString("asset_id"));
        }
        avatar.put("json_assets", assets.toString());
        avatar.put("assets", ids.toString());
    }

    /** Makes the placeholder clip (and its thumbnail) on a worker thread, then answers. */
    private static void record(final Activity activity, final JSONObject post) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(activity.getExternalFilesDir(null), "brarano/avatar/record");
                dir.mkdirs();
                String name = "ar_" + System.currentTimeMillis();
                File video = new File(dir, name + ".mp4");
                File thumb = new File(dir, name + ".png");
                boolean made = ffmpeg("-f", "lavfi", "-i", "color=c=0x3F51B5:s=320x240:d=2:r=15",
                        "-pix_fmt", "yuv420p", video.getAbsolutePath())
                        && ffmpeg("-i", video.getAbsolutePath(), "-frames:v", "1", thumb.getAbsolutePath());
                String path = made ? video.getAbsolutePath() : "";
                if (post == null) {
                    UnityHelperUtilityActivity.on_video_record_complete(path, activity);
                    return;
                }
                try {
                    post.put("video_path", path);
                    post.put("thumb_image", made ? thumb.getAbsolutePath() : "");
                    if (made) {
                        upload(post, video, thumb);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "ut_record_post: " + e.getMessage());
                }
                UnityHelperUtilityActivity.nt_save_avatar(post.toString(), activity);
            }
        }, "unity-record").start();
    }

    /**
     * Posts the clip as the engine does: the video, its thumbnail, the post's fields and the avatar
     * on show go to the app's server (add_post), and the post comes back with its id and the
     * server's paths of the files.
     */
    private static void upload(JSONObject post, File video, File thumb) throws Exception {
        StringBuilder url = new StringBuilder(Webservices.apiHost() + "/api/add_post?avatar=")
                .append(URLEncoder.encode(avatar.toString(), "UTF-8"));
        for (java.util.Iterator<String> keys = post.keys(); keys.hasNext(); ) {
            String key = keys.next();
            url.append('&').append(key).append('=').append(URLEncoder.encode(post.optString(key), "UTF-8"));
        }
        MultipartUtility multipart = new MultipartUtility(url.toString());
        multipart.addFilePart("video", video);
        multipart.addFilePart("thumb", thumb);
        StringBuilder reply = new StringBuilder();
        for (String line : multipart.finish()) {
            reply.append(line);
        }
        JSONObject response = new JSONObject(reply.toString());
        if ("1".equals(response.optString("status"))) {
            JSONObject saved = response.getJSONObject("response");
            for (String key : new String[]{"post_id", "video_path", "thumb_image", "post_title"}) {
                post.put(key, saved.optString(key));
            }
        }
    }

    private static boolean ffmpeg(String... args) {
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            while (process.getInputStream().read() != -1) {
                // ffmpeg's output is only drained
            }
            return process.waitFor() == 0;
        } catch (Exception e) {
            Log.d(TAG, "ffmpeg " + Arrays.toString(args) + ": " + e.getMessage());
            return false;
        }
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No engine handles input here, so every event is left to the caller. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
