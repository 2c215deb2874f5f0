/*
 * Robolectric tests that start MusicService, drive it through a MediaControllerCompat on its
 * session token, and check the notification posted with id 5 and the service's foreground state.
 * play builds a playlist whose audio URLs are registered with ShadowMediaPlayer and sends it
 * through playFromMediaId. It then idles the main looper, so preparation and the resulting
 * notification happen before any assertion. press fires a notification action's PendingIntent, so
 * the tests use the buttons the notification itself offers. The expected buttons, chronometer and
 * stop behaviour differ by section id.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.veronanews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicNotificationManagerTest {

    private MusicService service;
    private MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        // setupService runs onCreate, so the session exists before the controller is built on its
        // token.
        service = Robolectric.setupService(MusicService.class);
        controller = new MediaControllerCompat(service, service.getSessionToken());
    }

    /** Plays tracks 1 to count of the section, the first with that artwork. */
    private void play(String sectionId, int count, String art) {
        ArrayList<MediaMetadataCompat> tracks = new ArrayList<>();
        for (int n = 1; n <= count; n++) {
            // One URL per section and number, such as news1.mp3, so each track has its own
            // registered media.
            String url = "https://audio.test/" + sectionId + n + ".mp3";
            // A 60-second duration and no preparation delay, so preparation finishes as soon as
            // the looper idles.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks.add(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sectionId)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Track " + n)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Show " + n)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url)
                    .putString("__SECTION_ID__", sectionId)
                    .putString("__PLAYLIST_ID__", "list-" + sectionId)
                    .putString("__UNFORMATTED_ID__", "item" + n)
                    .putString("__LARGE_THUMBNAIL__", n == 1 ? art : null)
                    .build());
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(MusicService.EXTRA_PLAYLIST, tracks);
        // The extras carry no EXTRA_PLAYLIST_INDEX, so playback starts at the first track.
        controller.getTransportControls().playFromMediaId(sectionId, extras);
        // Runs the pending prepare and onPrepared callbacks, so the service reaches PLAYING and
        // posts its notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // Null when nothing has been posted under id 5, as aSectionCanDisableTheNotification
        // expects.
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(5);
    }

    private void press(int action) throws Exception {
        // The index refers to the current action list, whose order changes with state, so press(0)
        // can be a different button each time.
        notification().actions[action].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShows(String title, int... actionIcons) {
        assertEquals(title, notification().extras.getString(Notification.EXTRA_TITLE));
        // The number of buttons must match exactly, so any extra or missing action fails the
        // check.
        assertEquals(actionIcons.length, notification().actions.length);
        for (int i = 0; i < actionIcons.length; i++) {
            assertEquals(actionIcons[i], notification().actions[i].getIcon().getResId());
        }
    }

    @Test
    public void playingPostsTheForegroundNotification() {
        play("news", 2, null);

        assertEquals(notification(), shadowOf(service).getLastForegroundNotification());
        assertShows("Track 1", R.drawable.ic_pause_white_24dp, R.drawable.ic_skip_next_white_24dp);
        assertEquals("Show 1", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        // The content intent links back to the section and to the first track's
        // __UNFORMATTED_ID__.
        assertEquals("veronanews://#!section=news&item=item1", open.getDataString());
    }

    @Test
    public void itsButtonsControlPlayback() throws Exception {
        play("news", 2, null);

        // Pause: only the icon changes. press(1) is then next, and on the last of two tracks only
        // previous and pause remain. press(0) is then previous, back to track 1. The final two
        // presses pause and play again.
        press(0);
        assertShows("Track 1", R.drawable.ic_play_arrow_white_24dp, R.drawable.ic_skip_next_white_24dp);
        press(1);
        assertShows("Track 2", R.drawable.ic_skip_previous_white_24dp, R.drawable.ic_pause_white_24dp);
        press(0);
        assertShows("Track 1", R.drawable.ic_pause_white_24dp, R.drawable.ic_skip_next_white_24dp);
        press(0);
        press(0);
        assertShows("Track 1", R.drawable.ic_pause_white_24dp, R.drawable.ic_skip_next_white_24dp);
    }

    @Test
    public void liveSectionsStopInPlaceOfPause() throws Exception {
        // Read through reflection so the test can check the real player's state.
        MediaPlayer player = ReflectionHelpers.getField(service, "mPlayer");
        play("radio", 1, null);
        // A single-track radio playlist offers only a stop button and no chronometer.
        assertShows("Track 1", R.drawable.ic_stop_white_24dp);
        assertFalse(notification().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        press(0);
        // Stopping here leaves the player IDLE, with its media dropped, and ends foreground.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertTrue(shadowOf(service).isForegroundStopped());

        play("news", 3, null); // started again: each action arrives once
        // At the first of three tracks the buttons are pause and next, so press(1) skips to track
        // 2, which then shows all three buttons.
        press(1);
        assertShows("Track 2", R.drawable.ic_skip_previous_white_24dp, R.drawable.ic_pause_white_24dp,
                R.drawable.ic_skip_next_white_24dp);

        play("tv", 1, null); // while news plays
        // Replacing the playlist while news plays keeps the service in the foreground.
        assertFalse(shadowOf(service).isForegroundStopped());
        press(0);
        // Here press(0) only pauses, so the player is PAUSED rather than IDLE.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        service.onDestroy();
        // After onDestroy, no broadcast receiver remains registered on the application.
        assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void aSectionCanDisableTheNotification() {
        play("video", 1, null);

        // Playback still reaches PLAYING even though no notification is posted.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertNull(notification());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void cachedArtworkBecomesTheLargeIcon() throws Exception {
        // A file URI, so that AlbumArtCache's URL.openStream can read the asset from disk.
        String art = new File("src/main/assets/banner.png").toURI().toString();
        play("news", 2, art);
        Bitmap icon = notification().getLargeIcon().getBitmap();
        // Integer division: a width-to-height ratio of 1 means a square icon.
        assertEquals(1, icon.getWidth() / icon.getHeight()); // the square track icon

        // Polls up to 100 times at 50 ms, about 5 seconds, until the background thread has cached
        // the artwork.
        for (int i = 0; i < 100 && AlbumArtCache.getInstance().getBigImage(art) == null; i++) {
            Thread.sleep(50);
        }
        // The pause reposts the notification, which now finds the artwork in the cache.
        press(0);
        icon = notification().getLargeIcon().getBitmap();
        // 640 / 128 = 5, so the large icon now has the banner's proportions.
        assertEquals(5, icon.getWidth() / icon.getHeight()); // the 640 x 128 banner, scaled down
    }
}
