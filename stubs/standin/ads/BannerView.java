/*
 * A stand-in for an ad network's banner, not a real ad SDK: a plain placeholder strip that says
 * "Ad". It loads and fetches nothing.
 */
package standin.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    public BannerView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
