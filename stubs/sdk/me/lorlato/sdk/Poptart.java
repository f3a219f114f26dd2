/*
 * Stand-in for the rewards service's reward view (Kiip's Poptart, not available here): a Dialog
 * with the reward and a "Claim" button that hands the content to Kiip's content listener.
 */
package me.lorlato.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Poptart {
    private final Kiip kiip;
    final String momentId;
    final int transactionId;
    final String contentId;
    final String contentData;

    Poptart(Kiip kiip, String momentId, int transactionId, String contentId, String contentData) {
        this.kiip = kiip;
        this.momentId = momentId;
        this.transactionId = transactionId;
        this.contentId = contentId;
        this.contentData = contentData;
    }

    public void show(Context context) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("Reward for " + momentId + ": " + contentData + " " + contentId);
        layout.addView(text);
        Button claim = new Button(context);
        claim.setText("Claim");
        claim.setOnClickListener(v -> {
            if (kiip.contentListener != null) {
                kiip.contentListener.onContent(momentId, transactionId, contentId, contentData);
            }
            dialog.dismiss();
        });
        layout.addView(claim);
        dialog.setContentView(layout);
        dialog.show();
    }
}
