package aiqu.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

/**
 * One agreement title in the privacy-agreement text; a click opens that agreement's page.
 * Codes: "1" user agreement, "2" privacy policy, "3" and "4" the privacy-related titles, which
 * have no page of their own and open the privacy policy.
 */
public class AgreementSpan extends ClickableSpan {

    private final Context context;
    private final String code;

    public AgreementSpan(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        // Only code "1" opens the user agreement; every other code, including null or an unknown
        // value, opens the privacy policy.
        if ("1".equals(code)) {
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://oss.gameportal.example/xieyi/yhxy.html");
        } else {
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://oss.gameportal.example/xieyi/ysxy.html");
        }
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
