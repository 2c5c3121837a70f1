package com.brasario.px.mobile;

import android.os.Handler;
import android.os.HandlerThread;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The client's default feature: it queues the tracked events and uploads them in batches to the
 * back end, once the client's settings were applied: when a batch is full, when an event must go
 * at once, on flush and every flush interval. After an upload went through the client is told to
 * refresh.
 */
final class FeatureRegistry {

    /** Told when the back end has taken new events, so features may fetch again. */
    interface Listener {
        void refresh();
    }

    static final String EVENTS_PATH = "/rte/v1/mobile/events";

    static final BaseFeature.FeatureFactory DEFAULT_FEATURE = new BaseFeature.FeatureFactory() {
        @Override
        public BaseFeature create(ConfigData configData, BrasarioPX px, ActivityProvider activityProvider) {
            return new EventUploader(px, activityProvider);
        }
    };

    private FeatureRegistry() {
    }

    static final class EventUploader extends BaseFeature {
        private final BrasarioPX px;
        private final LinkedList<Event> queue = new LinkedList<>();
        // Events wait until the client's settings were applied (they may point the client at
        // another host).
        private volatile boolean settingsApplied;
        private final Handler timer;
        private final Runnable periodicFlush = new Runnable() {
            @Override
            public void run() {
                flush();
                timer.postDelayed(this, px.flushIntervalMillis);
            }
        };

        EventUploader(BrasarioPX px, ActivityProvider activityProvider) {
            super(px.logger.subLog("upload"), activityProvider);
            this.px = px;
            HandlerThread thread = new HandlerThread("px-upload");
            thread.start();
            timer = new Handler(thread.getLooper());
            timer.postDelayed(periodicFlush, px.flushIntervalMillis);
        }

        private static boolean isImmediate(Event event) {
            return Boolean.TRUE.equals(event.get("overrideSettings")) || event.getType() == Event.EventType.IDENTIFY;
        }

        @Override
        public void onEvent(Event event) {
            int size;
            synchronized (queue) {
                // a full queue drops its oldest event
                if (queue.size() >= px.maxQueueSize)
                    queue.removeFirst();
                queue.add(event);
                size = queue.size();
            }
            if (size >= px.flushQueueSize || isImmediate(event))
                flush();
        }

        @Override
        public void onConfigurationUpdated(ConfigData configData, BrasarioPX brasarioPX) {
            settingsApplied = true;
            flush();
        }

        @Override
        void onConfigEvent(ConfigEvent event) {
            super.onConfigEvent(event);
            if (event == ConfigEvent.Flush) {
                flush();
            } else if (event == ConfigEvent.Shutdown) {
                timer.removeCallbacks(periodicFlush);
                timer.getLooper().quitSafely();
            }
        }

        @Override
        void onApiKeyChanged(String oldApiKey, String newApiKey) {
            if (oldApiKey != null) {
                synchronized (queue) {
                    queue.clear();
                }
            }
        }

        /** Sends the queued events, at most one batch per task; a failed batch goes back first. */
        void flush() {
            if (!settingsApplied || px.executor.isShutdown())
                return;
            px.executor.submit(new LoggedTask.LoggedRunnable(logger) {
                @Override
                protected String getTaskName() {
                    return "FeatureRegistry - upload events";
                }

                @Override
                protected void perform() {
                    upload();
                }
            });
        }

        private void upload() {
            List<Event> batch = new ArrayList<>();
            synchronized (queue) {
                while (!queue.isEmpty() && batch.size() < px.flushQueueSize)
                    batch.add(queue.removeFirst());
            }
            if (batch.isEmpty())
                return;
            ValueMap body = new ValueMap();
            body.put("apiKey", px.productId);
            body.put("events", batch);
            ApiClient.ApiResponse response = null;
            boolean sent = false;
            try {
                response = px.networkClient.post(EVENTS_PATH, ApiClient.ApiResponse.ApiRequestType.UPLOAD_EVENTS);
                OutputStream out = px.crypto.encrypt(response.outputStream);
                out.write(px.serializer.toJson(body).getBytes(StandardCharsets.UTF_8));
                out.flush();
                response.close();
                sent = response.connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                logger.debug("uploaded %s events: %s", batch.size(), sent);
            } catch (Exception e) {
                logger.error(e, "events upload failed");
            } finally {
                BrasarioUtils.closeQuietly(response);
            }
            if (sent) {
                px.clientListener.refresh();
            } else {
                synchronized (queue) {
                    queue.addAll(0, batch);
                }
            }
        }
    }
}
