/*
 * Shows a QR code for a payment link with a countdown from 09:59 to 00:00. A java.util.Timer fires
 * each second on its own thread and only posts message 1 to the Handler. The Handler then steps
 * minutes and seconds and redraws the text with both numbers in red. The timer stops at 00:00 or
 * when dismiss is called, and the close button also notifies DismissCallback.onCancel. The layout
 * is picked by orientation before initViews looks up its views.
 */
package aiqu.dialog;

import aiqu.api.DensityUtils;
import aiqu.api.QrCodeUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class QrCodePayDialog extends AlertDialog {
    private ImageView ivQrCode;
    private ImageView ivCancel;
    private String qrUrl;
    private DismissCallback listener;
    private Timer timer;
    /**
     * Starts at 9 and 60 so the first tick, which fires with no delay, shows 09:59. That makes 600
     * seconds in all, reaching 00:00 on the 600th tick.
     */
    private int minutes = 9, seconds = 60;
    private TextView tvTime;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so the
     * view updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                countDown();
                String minute = formatTwoDigits(minutes);
                String second = formatTwoDigits(seconds);
                String str = "本次支付将于" + minute + "分" + second + "秒后失效";
                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan minuteSpan = new ForegroundColorSpan(Color.RED);
                // The span bounds come from indexOf on the fixed characters. For 本次支付将于09分59秒后失效,
                // 于 is at index 5, so the minute span is [6,8), which is "09", and the second span
                // is [9,11), which is "59".
                spannableString.setSpan(minuteSpan, str.indexOf("于") + 1, str.indexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan secondSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(secondSpan, str.indexOf("分") + 1, str.indexOf("秒"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTime.setText(spannableString);
                // Stops the timer once 00:00 has been shown. Nothing else happens on expiry.
                if (seconds == 0 && minutes == 0) {
                    timer.cancel();
                }
            }
        }
    };

    /**
     * Pads a single digit with a leading zero: 5 becomes "05" and 12 stays "12".
     */
    private String formatTwoDigits(long number) {
        return number >= 10 ? number + "" : "0" + number;
    }

    // Steps the countdown back by one second, wrapping minutes back to 9 below zero.
    private void countDown() {
        // Example: 3 minutes 0 seconds becomes 2 minutes 59 seconds, and 0 and 0 would become 9
        // and 59.
        seconds -= 1;
        if (seconds < 0) {
            seconds = 59;
            minutes -= 1;
            if (minutes < 0) {
                minutes = 9;
            }
        }
    }

    public QrCodePayDialog(Context context, String qrUrl, DismissCallback listener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.qrUrl = qrUrl;
        this.listener = listener;
    }

    private void initViews() {
        ivCancel = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "btn_cancel"));
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first and stops the timer, then the listener is told.
                dismiss();
                listener.onCancel();
            }
        });
        ivQrCode = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "wv_content"));
        // The bitmap is generated once, 150 dp square converted to pixels for this screen.
        ivQrCode.setImageBitmap(QrCodeUtil.generateQrCode(
                qrUrl,
                DensityUtils.dp2px(getContext(), 150.0F),
                DensityUtils.dp2px(getContext(), 150.0F)
        ));
        tvTime = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "tv_time"));
        // A fresh Timer is created on each initViews call, which happens once per onCreate.
        timer = new Timer();
        startTimer();
    }

    private void startTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so it touches no views and only hands message 1 to
                // the handler.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // A delay of 0 and a period of 1000 ms give the first tick immediately and then one tick
        // per second.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels and clears the timer so no new ticks are scheduled after closing. The null check
        // lets dismiss run before onCreate or more than once. Messages already posted may still be
        // handled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(MResource.getIdByName(getContext(), "layout", "qrcode_pay_dialog_l"));
        } else {
            setContentView(MResource.getIdByName(getContext(), "layout", "qrcode_pay_dialog"));
        }
        initViews();
    }

    /**
     * Notified only from the close button, not from other ways the dialog is dismissed.
     */
    public interface DismissCallback {
        void onCancel();
    }
}
