/*
 * Stand-in for the rewards service's SDK (Kiip, not available here). Which moments carry a reward
 * comes from setRewards or the system property kiip.rewards, and the reward waiting for the next
 * session start from setWaiting or kiip.waiting, both as "momentId=contentId:contentData,...".
 * Callbacks answer on the main thread.
 */
package me.lorlato.sdk;

import android.os.Handler;
import android.os.Looper;

public class Kiip {
    private static final Kiip instance = new Kiip();
    private static String rewards = System.getProperty("kiip.rewards", "");
    private static String waiting = System.getProperty("kiip.waiting", "");
    private static int transactions;

    OnContentListener contentListener;

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception e);
    }

    public interface OnContentListener {
        void onContent(String momentId, int transactionId, String contentId, String contentData);
    }

    public static Kiip getInstance() {
        return instance;
    }

    public static void setRewards(String value) {
        rewards = value;
    }

    public static void setWaiting(String value) {
        waiting = value;
    }

    /** The reward of the moment in the given settings (any moment when momentId is null), or null. */
    private Poptart find(String settings, String momentId) {
        for (String entry : settings.split(",")) {
            String[] parts = entry.split("[=:]", 3);
            if (parts.length == 3 && (momentId == null || parts[0].equals(momentId))) {
                return new Poptart(this, parts[0], ++transactions, parts[1], parts[2]);
            }
        }
        return null;
    }

    /** Answers with the waiting Poptart, if any, which is then no longer waiting. */
    public void startSession(Callback callback) {
        Poptart poptart = find(waiting, null);
        waiting = "";
        finish(callback, poptart);
    }

    public void endSession(Callback callback) {
        finish(callback, null);
    }

    /** Answers with a Poptart when the moment carries a reward, null otherwise. */
    public void saveMoment(String momentId, Callback callback) {
        // The reward comes from the configured settings without asking Kiip's service, so onFailed
        // is never called.
        Poptart poptart = find(rewards, momentId);
        System.out.println("Kiip: moment " + momentId + " saved, reward=" + (poptart != null));
        finish(callback, poptart);
    }

    public void setOnContentListener(OnContentListener listener) {
        contentListener = listener;
    }

    private void finish(Callback callback, Poptart poptart) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(this, poptart));
        }
    }
}
