/*
 * A stand-in for an ad network's interstitial, not a real ad SDK. A load ends on the main looper:
 * it fills unless told the network has no ads to give, and reports loaded or failed. Showing a
 * loaded ad puts a plain full-screen placeholder over the activity; a tap or Back closes it, and
 * that is reported as hidden. Each loaded ad shows once.
 */
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    public interface Listener {
        void onAdLoaded();

        void onAdFailed();

        void onAdHidden();
    }

    private static boolean noFill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Listener listener) {
        this.listener = listener;
    }

    /** Whether the network has no ads to give, so that every load fails. */
    public static void setNoFill(boolean noFill) {
        InterstitialAd.noFill = noFill;
    }

    public void load() {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = !noFill;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailed();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean show(Activity activity) {
        if (!loaded) return false;
        loaded = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setTextSize(48);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(0xFF37474F);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onAdHidden();
            }
        });
        dialog.show();
        return true;
    }
}
