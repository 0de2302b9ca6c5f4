/*
 * Shows a star-rating dialog and, for ratings below five, a feedback form, plus helpers that open
 * the app store, a publisher search, a share chooser or an email app. One shared instance holds
 * the current dialog, the star drawables and the listener, so showRateDialog must run before star
 * touches or the Rate button read them. Each star view reports touches to onTouch, which lights
 * stars up to the touched one and records whether a star was chosen and whether it was the fifth.
 * The Rate button then sends five stars to openMarket and fewer to showFeedBack, whose dismissal
 * reaches RateInterface through onDismiss.
 */
package com.bralavex.dialoglib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.Objects;

public class MyDialog implements View.OnTouchListener, DialogInterface.OnDismissListener {

    /**
     * Created lazily by getInstance, and every caller shares its fields, so a second
     * showRateDialog replaces the first call's listener and star state.
     */
    private static MyDialog mSelf;
    private Context context;
    /**
     * The dialog shown most recently; showFeedBack overwrites it, so the button lambdas that call
     * dismiss act on whichever dialog was created last.
     */
    private AlertDialog dialog;

    private ImageView one_star, two_star, three_star, four_star, five_star;
    /**
     * Set by onTouch and reset at the start of showRateDialog; isChoseStar gates the Rate button
     * and isFiveStar chooses between the store and the feedback form.
     */
    private boolean isFiveStar = false;
    private boolean isChoseStar = false;

    /**
     * Drawable resource ids for lit and unlit stars, kept so onTouch can swap images after
     * showRateDialog returns.
     */
    private int idStarOn;
    private int idStarOff;
    private String packageName;
    private RateInterface rateInterface;
    private boolean isExitApp = true;

    private static final String BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    public static MyDialog getInstance() {
        if (mSelf == null) mSelf = new MyDialog();
        return mSelf;
    }

    /**
     * Resets the star flags, stores the drawables and callback, inflates the rate layout and shows
     * it with every star unlit. idTextColorButton goes to setTextColor, which takes a color value
     * rather than a resource id.
     */
    public void showRateDialog(Context context, int idStarOn, int idStarOff, int idBackgroundButton,
                               int idTextColorButton, String packageName,
                               String textContent, boolean isExitApp,
                               RateInterface rateInterface) {
        isFiveStar = false;
        isChoseStar = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        this.idStarOn = idStarOn;
        this.idStarOff = idStarOff;
        this.packageName = packageName;
        this.rateInterface = rateInterface;
        this.context = context;
        this.isExitApp = isExitApp;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_us, null);
        Button btnRate = view.findViewById(R.id.btn_rate_setting);
        one_star = view.findViewById(R.id.one_star);
        two_star = view.findViewById(R.id.two_star);
        three_star = view.findViewById(R.id.three_star);
        four_star = view.findViewById(R.id.four_star);
        five_star = view.findViewById(R.id.five_star);
        TextView tvlater = view.findViewById(R.id.later);
        ImageView ivClose = view.findViewById(R.id.ivClose);

        // Glide loads the unlit drawable by resource id into each star; later changes go through
        // setImageResource in onTouch.
        Glide.with(context).load(idStarOff).into(one_star);
        Glide.with(context).load(idStarOff).into(two_star);
        Glide.with(context).load(idStarOff).into(three_star);
        Glide.with(context).load(idStarOff).into(four_star);
        Glide.with(context).load(idStarOff).into(five_star);
        btnRate.setBackgroundResource(idBackgroundButton);
        btnRate.setTextColor(idTextColorButton);

        // With isExitApp true, both close controls end the process; otherwise they dismiss and
        // call onDismiss by hand, because this dialog has no dismiss listener set.
        tvlater.setOnClickListener(v -> {
            if (isExitApp) {
                System.exit(0);
            } else {
                dialog.dismiss();
                if (rateInterface != null) rateInterface.onDismiss();
            }
        });
        ivClose.setOnClickListener(v -> {
            if (isExitApp) {
                System.exit(0);
            } else {
                dialog.dismiss();
                if (rateInterface != null) rateInterface.onDismiss();
            }
        });
        // Without a chosen star only a prompt appears. With one, onRate fires before dismissal;
        // five stars open the store, while one to four stars open the feedback form with the same
        // exit flag and callback, e.g. touching the third star leads here to showFeedBack.
        btnRate.setOnClickListener(v -> {
            if (isChoseStar) {
                if (rateInterface != null) rateInterface.onRate();
                dialog.dismiss();
                if (isFiveStar) {
                    openMarket(context, packageName);
                    Toast.makeText(context, R.string.rate_5_star, Toast.LENGTH_SHORT).show();
                } else showFeedBack(context, isExitApp, rateInterface);
            } else
                Toast.makeText(context, "Please choose star above to rate application", Toast.LENGTH_SHORT).show();
        });


        // Every star shares this instance as its touch listener, so onTouch tells them apart by
        // view id.
        one_star.setOnTouchListener(this);
        two_star.setOnTouchListener(this);
        three_star.setOnTouchListener(this);
        four_star.setOnTouchListener(this);
        five_star.setOnTouchListener(this);

        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        // getWindow is read after show; requireNonNull throws if the dialog has no window. The
        // transparent resource clears the default dialog background behind the inflated layout.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Notifies onRate and opens the store only when a context is given, but dismisses the current
     * dialog in either case, so dialog must already be set.
     */
    private void rate(Context context, String name) {
        if (context != null) {
            if (rateInterface != null) {
                rateInterface.onRate();
            }
            openMarket(context, name);
            Toast.makeText(context, R.string.rate_5_star, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    /**
     * Shows the feedback form; unlike the rate dialog, it registers this instance as dismiss
     * listener, so every dismissal of this form reaches rateInterface.onDismiss.
     */
    public void showFeedBack(Context context, boolean isExitApp, final RateInterface rateInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_2, null);
        EditText edt_content = view.findViewById(R.id.edt_content);
        TextView tvlater = view.findViewById(R.id.later);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ImageView imvfeed = view.findViewById(R.id.imgfeedback);
        Button btnSend = view.findViewById(R.id.layout_send);

        // Stored because onDismiss reads the field, and this method can be called without
        // showRateDialog first.
        this.rateInterface = rateInterface;

        builder.setOnDismissListener(this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();

        // The non-exit path needs no explicit onDismiss call here, since the listener set above
        // fires when the dialog is dismissed.
        tvlater.setOnClickListener(v -> {
            if (isExitApp) {
                System.exit(0);
            } else {
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(v -> {
            if (isExitApp) {
                System.exit(0);
            } else {
                dialog.dismiss();
            }
        });
        // Blank or whitespace-only text is rejected with a prompt; otherwise the form closes
        // first, firing onDismiss, and only then is the email intent sent, with any exception
        // printed instead of thrown.
        btnSend.setOnClickListener(v -> {
            String content = edt_content.getText().toString();
            if (content.trim().isEmpty()) {
                Toast.makeText(context, "Please enter feedback", Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                try {
                    sendEmail(context, new String[]{AppConstant.EMAIL_FEEDBACK}, "Feedback to Owl Note", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits handlers to email apps, while recipients,
     * subject and body travel as extras. If resolveActivity finds no handler, a toast is shown
     * instead of starting an activity.
     */
    public void sendEmail(Context context,
                               String[] addresses,
                               String subject,
                               String body) {
        this.disableExposure();
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "you need install gmail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On API 24 and higher, calls StrictMode.disableDeathOnFileUriExposure through reflection; a
     * failure to find or invoke it is printed and ignored, and older versions skip the call.
     */
    private void disableExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, startActivity throws
     * ActivityNotFoundException and the package name is appended to BASE_GOOGLE_PLAY to open the
     * web listing instead.
     */
    public void openMarket(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        try {
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            String url = BASE_GOOGLE_PLAY + packageName;
            openBrowser(context, url);
        }
    }

    /**
     * Same fallback pattern as openMarket, but searches by publisher name with the pub: query on
     * both the market URI and the web URL.
     */
    public void openMoreApp(Context context, String publisherNameOfPlay) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://search?q=pub:" + publisherNameOfPlay));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String publisher = "https://play.google.com/store/search?q=pub:" + publisherNameOfPlay;
            openBrowser(context, publisher);
        }
    }

    /**
     * Shares a store link built from the calling context's own package name, not the packageName
     * field, through a chooser titled Share.
     */
    public void shareApp(Context context) {
        this.disableExposure();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    private void openBrowser(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every touch event, not just taps, so the same images may be set several times during
     * one gesture; each branch sets all five stars, so the result is the same. Touching star n
     * lights stars 1 to n and unlights the rest. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // library R.id values are not compile-time constants, so no switch here
        int id = view.getId();
        if (id == R.id.one_star) {
            isChoseStar = true;
            isFiveStar = false;
            one_star.setImageResource(idStarOn);
            two_star.setImageResource(idStarOff);
            three_star.setImageResource(idStarOff);
            four_star.setImageResource(idStarOff);
            five_star.setImageResource(idStarOff);
        } else if (id == R.id.two_star) {
            isChoseStar = true;
            isFiveStar = false;
            one_star.setImageResource(idStarOn);
            two_star.setImageResource(idStarOn);
            three_star.setImageResource(idStarOff);
            four_star.setImageResource(idStarOff);
            five_star.setImageResource(idStarOff);
        } else if (id == R.id.three_star) {
            isChoseStar = true;
            isFiveStar = false;
            one_star.setImageResource(idStarOn);
            two_star.setImageResource(idStarOn);
            three_star.setImageResource(idStarOn);
            four_star.setImageResource(idStarOff);
            five_star.setImageResource(idStarOff);
        } else if (id == R.id.four_star) {
            isChoseStar = true;
            isFiveStar = false;
            one_star.setImageResource(idStarOn);
            two_star.setImageResource(idStarOn);
            three_star.setImageResource(idStarOn);
            four_star.setImageResource(idStarOn);
            five_star.setImageResource(idStarOff);
        } else if (id == R.id.five_star) {
            // Only this branch sets isFiveStar, which sends the Rate button to the store instead
            // of the feedback form.
            isChoseStar = true;
            isFiveStar = true;
            one_star.setImageResource(idStarOn);
            two_star.setImageResource(idStarOn);
            three_star.setImageResource(idStarOn);
            four_star.setImageResource(idStarOn);
            five_star.setImageResource(idStarOn);
        }
        return false;
    }


    /**
     * Called only for dialogs built with this listener, which in this class is the feedback form.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (rateInterface != null) rateInterface.onDismiss();
    }
}
