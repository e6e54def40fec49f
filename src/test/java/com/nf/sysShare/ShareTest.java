/*
 * Exercises the share flow from the sample game. Text goes straight to a chooser that wraps an
 * ACTION_SEND intent. Image and video sharing first open the media picker for a result, then build
 * the send intent from the picked content URI once the result comes back. The sent helper unwraps
 * and checks the chooser, so each test asserts only on the inner send intent. PickedMedia serves
 * the "media" authority, so the share code can ask a picked URI for its MIME type.
 */
package com.nf.sysShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nf.entry.GameEntry;
import com.nf.sample.SampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT; both actions are asserted so
        // that a wrong wrapper fails here rather than in the caller.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The media store the picker's answers point into: it knows each picked item's type. */
    public static class PickedMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Decides by path alone: any URI whose path contains /videos/ is video/mp4, and
            // everything else, including unknown paths, is image/jpeg.
            return uri.getPath().contains("/videos/") ? "video/mp4" : "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only getType is used by these tests; the other operations answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void textIsSharedThroughTheChooser() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        GameEntry.Share().share(game, ShareBase.MediaType.TEXT, "Beat my score!");
        Intent send = sent(shadowOf(game).getNextStartedActivity());
        assertEquals("text/plain", send.getType());
        assertEquals("Beat my score!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedImageIsShared() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // The device's share sheet.
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        // Registers an activity that resolves ACTION_CHOOSER with the default category, as a
        // device's share sheet would, so the share code finds one.
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName shareSheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(shareSheet);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(shareSheet, chooser);
        Robolectric.setupContentProvider(PickedMedia.class, "media");

        GameEntry.Share().share(game, ShareBase.MediaType.ImageOnly, "");
        // Runs the main-looper work posted by share; the picker is started there.
        ShadowLooper.idleMainLooper();
        IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        // While the picker is open, the activity manager is flagged so that leaving the game is
        // not treated as entering the background.
        assertTrue(GameEntry.ActivityMgr().getNotEnterBackground());
        Uri image = Uri.parse("content://media/picker/0/images/7");
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));

        Intent send = sent(shadowOf(game).getNextStartedActivity());
        assertEquals("image/*", send.getType());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A picked video is shared as a video.
        GameEntry.Share().share(game, ShareBase.MediaType.VideoOnly, "");
        ShadowLooper.idleMainLooper();
        picker = shadowOf(game).getNextStartedActivityForResult();
        Uri video = Uri.parse("content://media/picker/0/videos/8");
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals("video/*", sent(shadowOf(game).getNextStartedActivity()).getType());

        // Closing the picker without a choice shares nothing.
        GameEntry.Share().share(game, ShareBase.MediaType.ImageOnly, "");
        ShadowLooper.idleMainLooper();
        picker = shadowOf(game).getNextStartedActivityForResult();
        // A cancelled picker returns no data intent.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // The next started activity is the picker again, not a chooser, so the cancel shared
        // nothing.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(game).getNextStartedActivity().getAction());
    }
}
