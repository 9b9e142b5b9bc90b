/*
 * Tests the room with Leo, opened from the chat home. Each test reaches the room through
 * openRoomWithLeo and acts on the screen. It then checks what the server holds by fetching Leo's
 * side of the conversation as JSON text and searching it. The other side's messages are posted
 * straight to the server. Camera and preview results are handed back by hand with receiveResult,
 * and downloads are finished or failed through Tour. A small content provider supplies a single
 * gallery picture.
 */
package com.brarano.avmessage.Chat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brarano.avmessage.AvatarCreation.AvatarARViewActivity;
import com.brarano.avmessage.Model.ChatAnimation;
import com.brarano.avmessage.R;
import com.brarano.avmessage.SpikaChat.CameraPhotoPreviewActivity;
import com.brarano.avmessage.SpikaChat.ChatActivity;
import com.brarano.avmessage.SpikaChat.ChatMessageVideoPreviewActivity;
import com.brarano.avmessage.Tour;
import com.brarano.avmessage.Utility.AppPreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat room opened from the chat list: its messages, sending, and what the other side writes while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    /**
     * Taps Leo's row on the chat home, follows the started intent, checks that the new screen is
     * the chat room and pauses so its messages load.
     */
    static Activity openRoomWithLeo() {
        Activity home = ChatTour.openChatHomeAt("Leo");
        ChatTour.around(ChatTour.text(home, "Leo"), R.id.chatItemLayout).performClick();
        Activity room = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(ChatActivity.class, room.getClass());
        Tour.waitForNextScreen(1500);
        return room;
    }

    /**
     * Fetches up to 500 messages of room_1_2 as user 2 sees them and returns the whole reply as
     * one string; callers search it with contains and split instead of parsing it.
     */
    static String messagesOfLeo() throws Exception {
        return ChatTour.post("/api/chat_message_list", "{\"user_id\":\"2\",\"chat_id\":\"1\",\"room_id\":\"room_1_2\",\"limit\":\"0,500\"}").toString();
    }

    @Test
    public void roomShowsItsMessagesSendsTextAndReceivesTheOtherSide() throws Exception {
        Activity room = openRoomWithLeo();
        RecyclerView messages = (RecyclerView) room.findViewById(R.id.rvChatMessages);
        assertTrue(messages.getAdapter().getItemCount() >= 2);

        // A time-based suffix below 100000 keeps the text distinct across runs against the same
        // server, so contains can't match an older message.
        String mine = "See you at eight " + System.nanoTime() % 100000;
        EditText input = (EditText) room.findViewById(R.id.etChatMessage);
        // A message of spaces only is sent first; the server check below shows it must not be
        // stored.
        input.setText("   ");
        room.findViewById(R.id.btnChatSend).performClick();
        input.setText(mine);
        room.findViewById(R.id.btnChatSend).performClick();
        Tour.waitForNextScreen(1500);
        assertTrue(Tour.visibleTexts(room).contains(mine));
        assertTrue(messagesOfLeo().contains(mine));
        assertFalse(messagesOfLeo().contains("\"msg_text\":\"   \""));

        String his = "Sure, eight it is " + System.nanoTime() % 100000;
        // Posting as user 2 plays the other side writing while the room is open.
        ChatTour.post("/api/send_chat_message", "{\"user_id\":\"2\",\"chat_id\":\"1\",\"room_id\":\"room_1_2\",\"msg_type\":\"1\",\"msg_text\":\"" + his + "\"}");
        // Waits 4500 so that the open room can pick up the new message by itself.
        Tour.waitForNextScreen(4500);
        assertTrue(Tour.visibleTexts(room).toString(), Tour.visibleTexts(room).contains(his));
    }

    @Test
    public void messagesShowTheirOwnTimeAndDate() {
        Activity room = openRoomWithLeo();
        ((RecyclerView) room.findViewById(R.id.rvChatMessages)).scrollToPosition(0);
        // The pause after scrolling to the top lets the oldest message's row and the date
        // separator be laid out.
        Tour.waitForNextScreen(300);
        // The row's time comes from that message's own timestamp, in 12-hour form with AM or PM,
        // and the separator shows its date.
        assertEquals("09:05 PM", ((TextView) ChatTour.inRow(room, "Hey Maya, saw your first TaDa!", R.id.parentView, R.id.time)).getText().toString());
        assertEquals("13-Jun-2019", ((TextView) room.findViewById(R.id.dateSeparatorTV)).getText().toString());
    }

    @Test
    public void arVideoRecordedInTheARViewIsSentToTheRoomAndPlays() throws Exception {
        Activity room = openRoomWithLeo();
        // The AR video button opens the AR view from the room; two taps on its record button start
        // and stop a clip.
        room.findViewById(R.id.txtChatARVideo).performClick();
        Activity arView = ChatTour.follow(Tour.waitForNextScreen(3000));
        assertEquals(AvatarARViewActivity.class, arView.getClass());
        arView.findViewById(R.id.txtArRecord).performClick();
        Tour.waitForNextScreen(500);
        arView.findViewById(R.id.txtArRecord).performClick();
        // The long wait covers writing and sending the video; the AR view then finishes by itself,
        // and the server must hold an .mp4 message.
        Tour.waitForNextScreen(6000);
        assertTrue(arView.isFinishing());
        assertTrue(messagesOfLeo(), messagesOfLeo().contains(".mp4"));

        // The row is found by the label the app shows for AR video messages; tapping it must open
        // the player with an .mp4 URL.
        ChatTour.tapRow(room, R.id.rvChatMessages, room.getString(R.string.chat_msg_ar_video));
        Intent player = Tour.waitForNextScreen(3000);
        assertEquals(ChatMessageVideoPreviewActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("MessageVideoURL").endsWith(".mp4"));
        // Starts the player screen as well, so it is run once with that URL.
        ChatTour.follow(player);
    }

    @Test
    public void photoFromTheCameraIsPreviewedAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity room = openRoomWithLeo();
        room.findViewById(R.id.imgChatGallery).performClick();
        Tour.waitForNextScreen(500);
        // The gallery panel must be showing after its button is tapped, before the camera button
        // is used.
        assertTrue(room.findViewById(R.id.galleryGridView).isShown());

        room.findViewById(R.id.imgChatCamera).performClick();
        // Any started activity is accepted here rather than a named screen of the app.
        Intent camera = ChatTour.waitForAnyActivity(2000);
        // The camera app takes the picture where the app asked for it.
        File photo = new File(new File(room.getExternalFilesDir(null), "/brarano/avatar/temp"), "pic.png");
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/media/post3.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with an empty intent is enough, because the photo is read from that file.
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent preview = Tour.waitForNextScreen(2000);
        assertEquals(CameraPhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity previewScreen = ChatTour.follow(preview);
        Tour.waitForNextScreen(2000);
        previewScreen.findViewById(R.id.txtSendChatPhoto).performClick();
        // Sending from the preview finishes it, and its result is handed back to the room, which
        // then sends the photo.
        assertTrue(previewScreen.isFinishing());
        shadowOf(room).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        Tour.waitForNextScreen(2000);
        String messages = messagesOfLeo();
        // A sent photo appears on the server as message type 2 with a .jpg file.
        assertTrue(messages, messages.contains("\"msg_type\":\"2\"") && messages.contains(".jpg"));
    }

    @Test
    public void chatAnimationAndMoodAreDownloadedPlayedAndSent() throws Exception {
        Activity room = openRoomWithLeo();
        String before = messagesOfLeo();
        room.findViewById(R.id.txtChatAnimations).performClick();
        Tour.waitForNextScreen(2000);
        RecyclerView animations = (RecyclerView) room.findViewById(R.id.chat_anim_recycler_view);
        assertTrue(animations.getAdapter().getItemCount() >= 2);
        animations.getChildAt(0).performClick();
        Tour.waitForNextScreen(300);
        // finishDownloads completes the pending asset download, so the animation can be played and
        // sent.
        Tour.finishDownloads();
        Tour.waitForNextScreen(2000);

        room.findViewById(R.id.txtChatMoods).performClick();
        Tour.waitForNextScreen(2000);
        RecyclerView moods = (RecyclerView) room.findViewById(R.id.chat_mood_recycler_view);
        moods.getChildAt(0).performClick();
        Tour.waitForNextScreen(300);
        Tour.finishDownloads();
        Tour.waitForNextScreen(2000);
        String after = messagesOfLeo();
        // Splitting on the type-8 marker gives one piece more than the number of markers, since a
        // marker never ends the JSON, so the difference counts new sends. For example, 3 markers
        // before and 5 after give 4 and 6 pieces, which means 2 were sent.
        int sent = after.split("\"msg_type\":\"8\"").length - before.split("\"msg_type\":\"8\"").length;
        assertEquals(after, 2, sent);
    }

    @Test
    public void aChatAnimationWhoseEarlierDownloadWasInterruptedIsDownloadedPlayedAndSent() throws Exception {
        Activity room = openRoomWithLeo();
        String before = messagesOfLeo();
        room.findViewById(R.id.txtChatAnimations).performClick();
        Tour.waitForNextScreen(2000);
        RecyclerView animations = (RecyclerView) room.findViewById(R.id.chat_anim_recycler_view);
        // The first animation is read from the adapter's private field chatAnimations.
        ChatAnimation first = ReflectionHelpers.<List<ChatAnimation>>getField(animations.getAdapter(), "chatAnimations").get(0);
        // Stores a queue id of 999 for that animation with its update date, as an interrupted
        // earlier download would leave; tapping it must still lead to exactly one send.
        new AppPreferenceStore(room).setAssetQueueId("999", first.getChatAnimationId(), first.getUpdateDate(), 0);
        animations.getChildAt(0).performClick();
        Tour.waitForNextScreen(300);
        Tour.finishDownloads();
        Tour.waitForNextScreen(2000);
        String after = messagesOfLeo();
        int sent = after.split("\"msg_type\":\"8\"").length - before.split("\"msg_type\":\"8\"").length;
        assertEquals(after, 1, sent);
    }

    @Test
    public void aChatAnimationOrMoodWhoseDownloadFailsStopsShowingItsSpinner() throws Exception {
        Activity room = openRoomWithLeo();
        // Each pair is a tab button and the list it shows, so the same checks run for animations
        // and for moods.
        int[][] tabs = {{R.id.txtChatAnimations, R.id.chat_anim_recycler_view}, {R.id.txtChatMoods, R.id.chat_mood_recycler_view}};
        for (int[] tab : tabs) {
            room.findViewById(tab[0]).performClick();
            Tour.waitForNextScreen(2000);
            RecyclerView list = (RecyclerView) room.findViewById(tab[1]);
            View spinner = list.getChildAt(0).findViewById(R.id.progressAvatarLoad);
            list.getChildAt(0).performClick();
            // Right after the tap, the row's spinner shows while its download is pending.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            Tour.failDownloads();
            Tour.waitForNextScreen(1000);
            // After failDownloads, the spinner must be set to INVISIBLE.
            assertEquals(View.INVISIBLE, spinner.getVisibility());
        }
    }

    /** The phone's picture store, holding one real picture, as the media provider answers the gallery's query. */
    public static class PictureStore extends ContentProvider {
        /**
         * Set by the test before the provider is registered, because every query reads it.
         */
        static String picturePath;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            cursor.addRow(new Object[]{picturePath, "Camera"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pictureFromTheGalleryIsPickedPreviewedAndStoredOnTheServer() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/beach.png");
        picture.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/server/media/post3.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PictureStore.picturePath = picture.getAbsolutePath();
        // Registered under the MediaStore authority, so the gallery's query reaches this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PictureStore());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity room = openRoomWithLeo();
        String before = messagesOfLeo();
        room.findViewById(R.id.imgChatGallery).performClick();
        Tour.waitForNextScreen(500);
        GridView gallery = (GridView) room.findViewById(R.id.galleryGridView);
        // The provider returns one row, so the grid must hold exactly one picture.
        assertEquals(1, gallery.getAdapter().getCount());
        // Clicks position 0 with a cell view built by the adapter itself.
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
        Intent preview = Tour.waitForNextScreen(2000);
        // The preview must be given the picture's own absolute path.
        assertEquals(picture.getAbsolutePath(), preview.getStringExtra(CameraPhotoPreviewActivity.EXTRA_PHOTO_PATH));
        Activity previewScreen = ChatTour.follow(preview);
        Tour.waitForNextScreen(2000);
        previewScreen.findViewById(R.id.txtSendChatPhoto).performClick();
        shadowOf(room).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        Tour.waitForNextScreen(2000);
        // The reply escapes slashes as \/, so they are unescaped before looking for upload URLs
        // that end in .jpg.
        Matcher stored = Pattern.compile("http[^\"]*/uploads/[^\"]*\\.jpg").matcher(messagesOfLeo().replace("\\/", "/"));
        String storedPhoto = null;
        // Keeps the last matching URL that was not in the earlier reply, so the file checked is
        // the one just sent.
        while (stored.find()) {
            storedPhoto = before.replace("\\/", "/").contains(stored.group()) ? storedPhoto : stored.group();
        }
        assertTrue(messagesOfLeo(), storedPhoto != null);
        try (InputStream in = new URL(storedPhoto).openStream()) {
            // A JPEG file starts with the bytes 0xFF 0xD8, so these two show the server stored the
            // upload as a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
