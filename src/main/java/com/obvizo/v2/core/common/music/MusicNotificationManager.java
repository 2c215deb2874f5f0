/*
 * Keeps a media-style foreground notification in step with the music service's media session. The
 * constructor builds a controller from the service's session token and five broadcast
 * PendingIntents that send notification button presses back to this receiver. startNotification
 * reads the current metadata and playback state, builds the notification, registers the controller
 * callback and the receiver, and puts the service in the foreground. The callback rebuilds and
 * reposts the notification on each metadata or state change, while onReceive turns button
 * broadcasts into transport-control calls. The mStarted flag is shared by these paths: it decides
 * whether the service stays in the foreground and whether a new controller gets the callback.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.veronanews.R;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession.
 */
public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * startForeground, notify and cancel all use this id, so each rebuild replaces the single
     * posted notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 5;

    /**
     * Each action is matched in onReceive and added to the IntentFilter in startNotification, so a
     * new action must be added in both places.
     */
    private static final String ACTION_PAUSE = "com.obvizo.veronanews.pause";
    private static final String ACTION_STOP = "com.obvizo.veronanews.stop";
    private static final String ACTION_PLAY = "com.obvizo.veronanews.play";
    private static final String ACTION_PREV = "com.obvizo.veronanews.prev";
    private static final String ACTION_NEXT = "com.obvizo.veronanews.next";

    private MusicService mMusicService;
    /**
     * updateSessionToken compares the service's current token with this one to decide whether the
     * controller must be rebuilt.
     */
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;

    /**
     * These hold the last state and metadata seen; createNotification returns null until both are
     * non-null.
     */
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final int mNotificationColor;

    /**
     * This is set once startNotification has posted, and cleared by stopNotification and by the
     * callback on STOPPED or NONE. While it is false, setNotificationPlaybackState drops the
     * foreground and updateSessionToken does not register the callback.
     */
    private boolean mStarted;

    /**
     * These are recomputed from the metadata on every build. onReceive uses the section id for the
     * stop behaviour, and startNotification uses the playlist id to decide whether to rebuild.
     */
    private String mSectionId;
    private String mPlaylistId;
    private boolean mIsLiveStream;

    /**
     * The service must already have a session token here, because startNotification and onReceive
     * use mController and mTransportControls without a null check.
     */
    public MusicNotificationManager(MusicService musicService) throws RemoteException {
        mMusicService = musicService;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(musicService);

        String pkg = mMusicService.getPackageName();
        // All five use request code 100 but different actions, so they are separate
        // PendingIntents. FLAG_CANCEL_CURRENT replaces an earlier one with the same action, and
        // setPackage keeps the broadcast inside this app.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Removes any notification this app still has posted, so no stale player stays visible
        // before the first start.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId) {
        // In sections with the player disabled, nothing is built or registered and mStarted stays
        // unchanged.
        if(Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
            return;
        }
        // A rebuild happens only on the first start or when the playlist differs from the one read
        // at the last build, so playlistId must be non-null. For example, after starting with "A",
        // another call with "A" returns at once, while "B" rebuilds and re-registers.
        if (!mStarted || !playlistId.equals(mPlaylistId)) {
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            // If the metadata or state is still null, nothing is registered and mStarted stays
            // false, so a later call tries again.
            Notification notification = createNotification();
            if (notification != null) {
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // Both, as a later track may be live or not: stop shows for live streams, pause
                // otherwise.
                filter.addAction(ACTION_STOP);
                filter.addAction(ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                // A registration left from an earlier start goes first, or its actions arrive twice.
                try {
                    mMusicService.unregisterReceiver(this);
                } catch (IllegalArgumentException ex) {
                    // ignore if the receiver is not registered.
                }
                mMusicService.registerReceiver(this, filter);

                // The notification was built while mStarted was still false, so its timestamp and
                // ongoing flag stay unset until the callback rebuilds it.
                mMusicService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Runs even when a stopped playback has cleared the flag, as the receiver, callback and
        // notification stay then; a repeated stop changes nothing. The flag is cleared first so
        // callbacks arriving during teardown see the stopped state.
        mStarted = false;
        mController.unregisterCallback(mCb);
        mMusicService.stopForeground(true);
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
            mMusicService.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            // ignore if the receiver is not registered.
        }
    }

    /**
     * This only changes the flag and neither registers nor posts anything; if it is set to true, a
     * startNotification call with the same playlist returns early.
     */
    public void setStarted(boolean started) {
        mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Play goes through playFromMediaId with the media id of the last metadata, so
                // mMetadata must be set. It is set whenever a notification showing this button has
                // been built.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            // Only shown for live streams, in place of pause.
            case ACTION_STOP:
                // For live stream, don't keep media in buffer when stopping
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    // mSectionId comes from the metadata of the last built notification.
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;

        }
    }

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // On STOPPED or NONE the service leaves the foreground but keeps the notification. The
            // receiver and callback stay registered until stopNotification.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                // Any other state rebuilds and reposts the notification, so the play/pause button,
                // timestamp and ongoing flag follow the state. notify does not put the service
                // back in the foreground.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // If the metadata is null, createNotification returns null and the previous
            // notification stays as it is.
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // When the service has a new token, the controller is rebuilt from it. A
                // RemoteException is swallowed, which leaves the old controller in place.
                updateSessionToken();
            } catch (RemoteException e) {
            }
        }
    };


    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // The controller is rebuilt only when the token changes: from null to a value, or from a
        // value to a different value or null. When the fresh token is null, mController keeps the
        // old controller, which no longer has the callback.
        if ((mSessionToken == null && freshToken != null)
                || (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                // The callback is re-registered only while started; before that, startNotification
                // registers it itself.
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // SINGLE_TOP reuses the splash activity if it is already on top. FLAG_CANCEL_CURRENT
        // replaces the previous content intent, so the newest deep link is the one that gets used.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Get internal deep links uri for item
     */
    private String createInternalLink(MediaDescriptionCompat description) {
        // The media id is used as the section. For example, a media id of "12" and an unformatted
        // id of "345" give the custom scheme followed by "#!section=12&item=345". If either value
        // is missing, no section or item link is built.
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
            return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s",
                    sectionId, itemId);
        } else {
            return "";
        }
    }


    /**
     * Create the notification with media style and corresponding actions,
     * according to the current playback state
     *
     * @return the built notification
     */
    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a null section id into the string "null" before the settings
        // lookup.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId))
                == SettingsConstants.ModuleType.LIVE;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, "media_channel");
        MediaDescriptionCompat description = mMetadata.getDescription();

        String fetchArtUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        Bitmap art = null;
        // A cached large thumbnail is used when there is one. If a URL is set but not cached, the
        // track icon is used, and with no URL the app icon is used.
        if (fetchArtUrl != null && !fetchArtUrl.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(fetchArtUrl);
            if (art == null) {
                // Artwork not cached: fall back to a default icon
                art = BitmapFactory.decodeResource(mMusicService.getResources(),
                        R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Index of the play/pause button, shown in the compact view
        int playPauseIndex = 0;
        // If both skips are allowed, the actions are [prev, play/pause, next] and the index is 1.
        // Without previous they are [play/pause, next] and the index is 0, and the compact view
        // shows only that one button.
        boolean hasPreviousTrack = (mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0;
        if (hasPreviousTrack) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous), mPreviousIntent);
            playPauseIndex = 1;
        }

        addPlayPauseAction(builder);

        boolean hasNextTrack = (mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0;
        if (hasNextTrack) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next), mNextIntent);
        }

        builder.setColorized(true);


        builder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        // Only for compact view !!
                        .setShowActionsInCompactView(playPauseIndex)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true) // for swipe !!!
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);


        // setNotificationPlaybackState may turn the chronometer off again for states other than
        // playing.
        if (!mIsLiveStream) {
            builder.setUsesChronometer(true);
        }

        setNotificationPlaybackState(builder);
        return builder.build();
    }

    private PendingIntent createActionIntent() {
        // Swiping the notification away fires this media-button broadcast to the app's own
        // package. Request code 0 and flags 0 let the same PendingIntent be reused across
        // rebuilds.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        // The broadcast only marks a swipe dismissal as a media button event.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            // For a live stream that is playing, the button shows the stop icon and sends
            // ACTION_STOP, but it keeps the pause label.
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // With no state, or before startNotification sets mStarted, the service leaves the
        // foreground and the timestamp and ongoing flag stay unset.
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            builder
                    .setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            builder
                    .setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // The notification is ongoing only while playing, so a paused or stopped notification can
        // be dismissed.
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
