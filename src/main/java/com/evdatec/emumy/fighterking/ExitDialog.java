/*
 * A themed dialog asks whether to leave, with exit, cancel and an optional rate button plus a
 * banner ad. The labels are kept from the constructor and applied when onCreate inflates the
 * layout, which Dialog runs when the dialog is first shown. Each button click goes through
 * ExitClickListener to the ExitDialogListener set by setListener, which decides what the click
 * does. The dialog itself only lays out its views and forwards clicks.
 */
package com.evdatec.emumy.fighterking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ExitDialog extends Dialog {

    private Context context;
    private String title;
    private String exitLabel;
    private String cancelLabel;
    private String rateLabel;

    /**
     * Must be set before any button is tapped, since onClick calls it without a null check.
     */
    private ExitDialogListener listener;

    public ExitDialog(Context context, String title, String exitLabel,
                      String cancelLabel, String rateLabel) {
        super(context, R.style.GameDialogTheme);
        this.context = context;
        this.title = title;
        this.exitLabel = exitLabel;
        this.cancelLabel = cancelLabel;
        this.rateLabel = rateLabel;
    }

    public void setupViews() {
        final LayoutInflater layoutInflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.dialog_exit, null);
        setContentView(view);

        TextView msgTitleView = view.findViewById(R.id.dialog_exit_label);
        Button btnExit = view.findViewById(R.id.dialog_exit_game);
        Button btnCancel = view.findViewById(R.id.dialog_exit_cancel);
        Button btnRate = view.findViewById(R.id.dialog_exit_rate);

        msgTitleView.setText(title);
        btnExit.setText(exitLabel);
        btnCancel.setText(cancelLabel);
        // An empty rate label hides the rate button entirely so it takes no space; any other text
        // shows it and wires it to the listener.
        if ("".equals(rateLabel)) {
            btnRate.setVisibility(View.GONE);
        } else {
            btnRate.setText(rateLabel);
            btnRate.setVisibility(View.VISIBLE);
            btnRate.setOnClickListener(new ExitClickListener());
        }

        btnExit.setOnClickListener(new ExitClickListener());
        btnCancel.setOnClickListener(new ExitClickListener());

        final AdView adView = view.findViewById(R.id.adView_exit);

        AdRequest adRequest = AdRequestFactory.createAdRequest();
        // The banner is made visible only in onAdLoaded, after a load succeeds.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setListener(ExitDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * Each button gets its own instance; the clicked view's id picks which listener method runs,
     * and other ids are ignored.
     */
    private class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_exit_game:
                    listener.onExit();
                    break;
                case R.id.dialog_exit_cancel:
                    listener.onCancel();
                    break;
                case R.id.dialog_exit_rate:
                    listener.onRate();
                    break;
            }
        }
    }

    /**
     * The dialog never dismisses itself on any of these calls; the implementer does.
     */
    public interface ExitDialogListener {
        void onCancel();

        void onRate();

        void onExit();
    }
}
