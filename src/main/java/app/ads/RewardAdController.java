/*
 * Runs a rewarded video flow. show opens a dialog; its Watch button loads a rewarded video ad, and
 * the ad is shown as soon as it arrives. The listener hears onVideoCompleted only when a video
 * finishes, and a failed load only shows a toast. The dialog and the ad are kept in fields so that
 * release can dismiss the dialog and drop the ad when the owner goes away.
 */
package app.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * Offers a rewarded video for more recents. The listener hears when a video was watched to its
 * end, or when the pro version was asked for instead.
 */
public class RewardAdController {
    public interface RewardListener {
        void onVideoCompleted();

        void onProVersionRequested();
    }

    private final Context context;
    private final RewardListener listener;
    /**
     * Used only in the dialog message, as the number of extra recents offered.
     */
    private final int rewardLimit;
    private final boolean limitEnabled;
    private AlertDialog dialog = null;
    private StartAppAd rewardedAd = null;

    public RewardAdController(Context context, RewardListener listener, int rewardLimit, boolean limitEnabled) {
        this.context = context;
        this.listener = listener;
        this.rewardLimit = rewardLimit;
        this.limitEnabled = limitEnabled;
    }

    /**
     * Asks whether to watch a video. While the limit is enabled the pro version, which has none,
     * is offered beside it.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("Watch a short video to see " + rewardLimit + " more recent files.")
                .setPositiveButton("Watch video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadVideo();
                    }
                })
                .setNegativeButton("Cancel", null);
        if (limitEnabled) {
            builder.setNeutralButton("Get pro version", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onProVersionRequested();
                }
            });
        }
        // Kept so release can dismiss it. A second call to show overwrites this reference with the
        // newer dialog.
        dialog = builder.show();
    }

    private void loadVideo() {
        // A new ad object is made for each request. Its video listener is set before loading, so
        // it is in place by the time onReceiveAd shows the ad.
        rewardedAd = new StartAppAd(context);
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                listener.onVideoCompleted();
            }
        });
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The ad is shown as soon as it loads, because the user already chose to watch it.
                rewardedAd.showAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Toast.makeText(context, "No video is available now", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Dropping the reference lets the ad and its listeners be collected along with the owner.
        rewardedAd = null;
    }
}
