package aiqu.api;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Turns the get-code button into a countdown: disabled and showing the seconds left, then enabled
 * again with its original text.
 */
public class CodeCountdownTimer extends CountDownTimer {

    private final Button button;
    private final CharSequence originalText;

    public CodeCountdownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // Taken at construction, so the text restored at the end is whatever the button showed
        // then.
        this.originalText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Rounds up: 1500 ms left shows "2s", and any remainder under a second shows "1s" rather
        // than "0s".
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(originalText);
        button.setEnabled(true);
    }
}
