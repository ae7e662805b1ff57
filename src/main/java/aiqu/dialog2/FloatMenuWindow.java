/*
 * Inflates the floating menu page and routes its row clicks. Gifts, rebates and news build their
 * pages and push them on WindowNavigator's stack. Settings first fetches the home index on a
 * background task. Hiding the icon opens a confirmation dialog. Back and close pop or close the
 * navigator.
 */
package aiqu.dialog2;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.util.MResource;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.dialog.HiddenFloatTipDialog;

/**
 * The page the floating icon opens: rows for settings, gifts, rebates, news and hiding the icon.
 */
public class FloatMenuWindow implements View.OnClickListener {
    private Activity activity;
    private LinearLayout rootView;

    /**
     * Built only through open, which returns the inflated root for WindowNavigator.show; the
     * instance stays reachable as the click listener of its views.
     */
    FloatMenuWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(activity, "layout", "float_menu"), null);
        AppUtils.bindTitleBar(activity, rootView, "", this);
        // Each id must exist in the float_menu layout, otherwise findViewById returns null and the
        // constructor throws.
        for (String row : new String[]{"menu_settings", "menu_gift", "menu_rebate", "menu_news", "menu_hide"}) {
            rootView.findViewById(MResource.getIdByName(activity, "", row)).setOnClickListener(this);
        }
    }

    public static LinearLayout open(Activity activity) {
        return new FloatMenuWindow(activity).rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved on every click and compared in order, so the first matching id decides
        // the action.
        if (id == MResource.getIdByName(activity, "", "back")) {
            WindowNavigator.back();
        } else if (id == MResource.getIdByName(activity, "", "close")) {
            WindowNavigator.close();
        } else if (id == MResource.getIdByName(activity, "", "menu_settings")) {
            openSettings();
        } else if (id == MResource.getIdByName(activity, "", "menu_gift")) {
            WindowNavigator.show(GiftWindow.show(activity));
        } else if (id == MResource.getIdByName(activity, "", "menu_rebate")) {
            WindowNavigator.show(RebateWindow.show(activity));
        } else if (id == MResource.getIdByName(activity, "", "menu_news")) {
            WindowNavigator.show(ActivityListWindow.createWindow(activity));
        } else if (id == MResource.getIdByName(activity, "", "menu_hide")) {
            // The owner activity ties the dialog to the host activity.
            HiddenFloatTipDialog dialog = new HiddenFloatTipDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.show();
        }
    }

    /** Settings needs the account's bind state, which the home index answers. */
    private void openSettings() {
        // The network call runs in doInBackground and the result is handled in onPostExecute on
        // the main thread, where WindowNavigator must be called.
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                return SdkApi.getInstance(activity).getHomeIndex();
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                // Settings opens only when the result exists, getA() equals "1" and
                // getC().getUinfo() is present; in every other case a toast shows getB(), or empty
                // text when the result or getB() is null.
                if (result != null && "1".equals(result.getA()) && result.getC() != null
                        && result.getC().getUinfo() != null) {
                    WindowNavigator.show(SettingsWindow.open(activity, result.getC().getUinfo()));
                } else {
                    Toast.makeText(activity, result == null || result.getB() == null ? "" : result.getB(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
