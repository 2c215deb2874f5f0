/*
 * Runs a media session whose callback drives one MediaPlayer through a playlist of
 * MediaMetadataCompat tracks passed in by onPlayFromMediaId. load resets the player, sets the
 * track's METADATA_KEY_MEDIA_URI as its source and prepares it asynchronously. onPrepared starts
 * playback only if the published state is still BUFFERING, and onCompletion moves on to the next
 * track. mPlayerState records what the player holds and is kept apart from mState, the session
 * state last published by setState. setState also recomputes the skip actions from mIndex, and
 * start posts the notification with the track's section and playlist ids.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.veronanews.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the tracks that a player screen hands to its media session, with their notification. A
 * track is a MediaMetadataCompat: media id = its section id, METADATA_KEY_MEDIA_URI = its audio.
 */
public class MusicService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /** Extras of onPlayFromMediaId: the tracks (an ArrayList) and the index to start at. */
    public static final String EXTRA_PLAYLIST = "__PLAYLIST__";
    public static final String EXTRA_PLAYLIST_INDEX = "__PLAYLIST_INDEX__";

    /** What the player holds. */
    private static final int PLAYER_EMPTY = 0;
    /**
     * PREPARING covers the time from a successful setDataSource until onPrepared; during it,
     * resume only republishes BUFFERING rather than loading or starting again.
     */
    private static final int PLAYER_PREPARING = 1;
    private static final int PLAYER_PREPARED = 2;

    private MediaSessionCompat mSession;
    private MediaPlayer mPlayer;
    private MusicNotificationManager mNotificationManager;

    /**
     * Each onPlayFromMediaId that carries a playlist replaces this list whole. It starts empty, so
     * resume and the skip actions do nothing before the first playlist arrives.
     */
    private List<MediaMetadataCompat> mPlaylist = new ArrayList<>();
    /**
     * Only load assigns this index; skipTo and onCompletion check the bounds before calling it.
     */
    private int mIndex;
    private int mPlayerState = PLAYER_EMPTY;
    /**
     * The session state last published. pause and onPrepared read it to tell whether the player is
     * really running.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26 on, so on older versions no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(mCallback);
        mSession.setActive(true);
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        // The MusicNotificationManager constructor declares RemoteException; it is rethrown
        // unchecked so that onCreate fails at once.
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The notification is stopped before the player and the session it reflects are released.
        mNotificationManager.stopNotification();
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    private final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // extras is read without a null check, so callers must always pass a bundle. A bundle
            // without EXTRA_PLAYLIST means play again: resume keeps the current playlist and
            // index.
            ArrayList<MediaMetadataCompat> playlist = extras.getParcelableArrayList(EXTRA_PLAYLIST);
            if (playlist != null) {
                mPlaylist = playlist;
                // A missing EXTRA_PLAYLIST_INDEX reads as 0, so playback then starts at the first
                // track.
                load(extras.getInt(EXTRA_PLAYLIST_INDEX));
            } else {
                resume();
            }
        }

        @Override
        public void onPause() {
            pause(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onStop() {
            // Keeps the media in buffer.
            pause(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            if ("ACTION_RESET".equals(action)) {
                // The loaded media is dropped completely, so the next resume has to load and
                // prepare mIndex again from the start.
                mPlayer.reset();
                mPlayerState = PLAYER_EMPTY;
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSkipToNext() {
            // skipTo ignores indices outside the playlist, so at the last track this does nothing.
            skipTo(mIndex + 1);
        }

        @Override
        public void onSkipToPrevious() {
            skipTo(mIndex - 1);
        }
    };

    private void pause(int state) {
        // The player is only paused if it was started. If it is still BUFFERING, changing the
        // state is enough, because onPrepared will then not start it.
        if (mState == PlaybackStateCompat.STATE_PLAYING) {
            mPlayer.pause();
        }
        setState(state);
    }

    private void skipTo(int index) {
        if (index >= 0 && index < mPlaylist.size()) {
            load(index);
        }
    }

    /** Loads a track, which plays once prepared. */
    private void load(int index) {
        mIndex = index;
        MediaMetadataCompat track = mPlaylist.get(index);
        // The metadata is published before preparing, so controllers see the new track while it
        // buffers.
        mSession.setMetadata(track);
        // reset returns the player to idle, which makes setDataSource legal even while the
        // previous track is playing or preparing.
        mPlayer.reset();
        mPlayerState = PLAYER_EMPTY;
        try {
            mPlayer.setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        } catch (IOException e) {
            // The player stays EMPTY here, so a later resume retries load at the same index.
            setState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        mPlayerState = PLAYER_PREPARING;
        setState(PlaybackStateCompat.STATE_BUFFERING);
        mPlayer.prepareAsync();
    }

    private void resume() {
        if (mPlaylist.isEmpty()) {
            return;
        }
        // After ACTION_RESET or a failed load, the track is loaded again. After a pause on a
        // prepared player, start continues from the current position. While preparing, only
        // BUFFERING is republished, so that onPrepared starts playback.
        if (mPlayerState == PLAYER_EMPTY) {
            load(mIndex);
        } else if (mPlayerState == PLAYER_PREPARED) {
            start();
        } else {
            setState(PlaybackStateCompat.STATE_BUFFERING);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPlayerState = PLAYER_PREPARED;
        // Not where paused or stopped meanwhile.
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With three tracks, the end of index 1 loads index 2. The end of index 2 publishes
        // STOPPED and leaves mIndex at 2.
        if (mIndex + 1 < mPlaylist.size()) {
            load(mIndex + 1);
        } else {
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    private void start() {
        mPlayer.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
        MediaMetadataCompat track = mPlaylist.get(mIndex);
        // The notification gets the custom metadata keys __SECTION_ID__ and __PLAYLIST_ID__, not
        // the media id.
        mNotificationManager.startNotification(track.getString("__SECTION_ID__"), track.getString("__PLAYLIST_ID__"));
    }

    private void setState(int state) {
        mState = state;
        long actions = 0;
        // The skip actions are recomputed on every state change. For example, index 0 of two
        // tracks offers only next, and index 1 of two offers only previous.
        if (mIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mIndex + 1 < mPlaylist.size()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        // The player position is read only once the player is prepared; in any other case 0 is
        // published.
        long position = mPlayerState == PLAYER_PREPARED ? mPlayer.getCurrentPosition() : 0;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1.0f)
                .build());
    }
}
