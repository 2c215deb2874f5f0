/*
 * Robolectric shadows that join each MediaSession to the controllers of its token through
 * SESSIONS, filled as sessions are built: setMetadata posts to each registered controller callback
 * on that callback's handler, and transport controls post the matching call to the session
 * callback on the session's handler.
 */
package com.obvizo.v2.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for Android's media session service, which Robolectric does not run: shadows, listed in
 * robolectric.properties, that carry a MediaSession's metadata to the controllers of its token and
 * their callbacks, and their transport controls to its callback. (The support library carries the
 * playback state itself.)
 */
public final class MediaSessionService {

    private static final Map<MediaSession.Token, Session> SESSIONS = new ConcurrentHashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;
        private MediaSession.Callback callback;
        private Handler handler;
        private MediaMetadata metadata;
        private final Map<MediaController.Callback, Handler> controllerCallbacks = new LinkedHashMap<>();

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.put(session.getSessionToken(), this);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            for (Map.Entry<MediaController.Callback, Handler> entry : controllerCallbacks.entrySet()) {
                entry.getValue().post(() -> entry.getKey().onMetadataChanged(metadata));
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        private Session session() {
            return SESSIONS.get(controller.getSessionToken());
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            return session().metadata;
        }

        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            // A null handler is stored as given, unlike Android's MediaController, which falls
            // back to a Handler on the calling thread's looper.
            session().controllerCallbacks.put(callback, handler);
        }

        @Override
        @Implementation
        protected void unregisterCallback(MediaController.Callback callback) {
            session().controllerCallbacks.remove(callback);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private void send(Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Session session = SESSIONS.get(controller.getSessionToken());
            session.handler.post(() -> call.accept(session.callback));
        }

        /** Android hands the session an empty Bundle for null extras. */
        private static Bundle orEmpty(Bundle extras) {
            return extras != null ? extras : new Bundle();
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            send(c -> c.onPlayFromMediaId(mediaId, orEmpty(extras)));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send(c -> c.onCustomAction(action, orEmpty(args)));
        }
    }
}
