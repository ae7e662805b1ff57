/*
 * Lists the current user's sub-account entries and lets the user add or rename them. initViews()
 * creates the backing list and adapter, shows the add button that suits the screen orientation,
 * and starts loadTrumpets(). That method fetches the list on a worker thread and appends it on
 * success. addTrumpet() sends a new nickname and, on success, replaces the list with the set the
 * server returns. The adapter reads the shared trumpets list directly, so each change to the list
 * is followed by notifyDataSetChanged on the main thread.
 */
package aiqu.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.TrumpetResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;
import aiqu.dialog.NickNameDialog;
import aiqu.dialog.TrumpetAddDialog;

public class TrumpetWindow implements View.OnClickListener {
    private static TrumpetWindow instance;
    /**
     * Static, so it holds the layout from the most recent open() call; open() returns it to
     * callers.
     */
    private static LinearLayout window;
    private LayoutInflater inflater;

    private Context context;
    private ListView listView;
    /**
     * Read by the adapter. It is changed only in onPostExecute and in click handlers, and both run
     * on the main thread.
     */
    private List<TrumpetResult.DataBean> trumpets;
    private TrumpetAdapter adapter;
    private TextView addButtonLandscape;
    private TextView addButtonPortrait;
    private HamePageMessage messageCallback;
    private Handler handler = new Handler();

    TrumpetWindow(Context context,HamePageMessage messageCallback) {
        this.context = context;
        this.messageCallback=messageCallback;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        window = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_trumpet"), null);
        AppUtils.bindTitleBar(this.context, window, "", this);
        initViews();
    }

    /**
     * Both branches construct a new TrumpetWindow, so each call returns a freshly inflated layout
     * and starts a new load.
     */
    public static LinearLayout open(Context context,HamePageMessage messageCallback) {
        if (window == null) {
            instance = new TrumpetWindow(context,messageCallback);
        } else {
            instance = null;
            window = null;
            instance = new TrumpetWindow(context,messageCallback);
        }
        return window;
    }

    /**
     * Builds the request from the shared user, game, channel and app ids and calls
     * subAccountLogin. Results are appended rather than replacing the list, so a caller that wants
     * a fresh list clears trumpets first, as the rename callback does.
     */
    private void loadTrumpets() {
        new AsyncTask<Void, Void,ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", GlobalState.userInfo.username);
                    jsonObject.put("gid", GlobalState.gameId);
                    jsonObject.put("cpsname", GlobalState.cpsName);
                    jsonObject.put("appid", GlobalState.appId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApi.getInstance(context).subAccountLogin(jsonObject.toString());
            }
            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result.datas == null) {
                    return;//请求失败
                }
                Logger.msg("mDatas---------" + result.datas.getCode());
                // Only a code of exactly "1" counts as success, and the null check stops equals
                // being called on a missing code; the entries come from result.mdatas.
                if (result.datas.getCode() != null && result.datas.getCode().equals("1")) {
                    trumpets.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void initViews() {
        // The list has to exist before the adapter is attached and before loadTrumpets runs,
        // because both of them read it.
        trumpets = new ArrayList<>();

        listView = (ListView) window.findViewById(MResource.getIdByName(context, "", "trumpet_list"));
        adapter = new TrumpetAdapter();
        listView.setAdapter(adapter);

        addButtonLandscape = (TextView) window.findViewById(MResource.getIdByName(context, "", "add_trumpet1"));
        addButtonPortrait = (TextView) window.findViewById(MResource.getIdByName(context, "", "add_trumpet2"));
        addButtonLandscape.setOnClickListener(this);
        addButtonPortrait.setOnClickListener(this);

        // 屏幕方向是横屏
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, add_trumpet1 is shown and add_trumpet2 is hidden; any other
            // orientation does the reverse, so exactly one add button is visible.
            addButtonLandscape.setVisibility(View.VISIBLE);
            addButtonPortrait.setVisibility(View.GONE);
        } else {
            addButtonPortrait.setVisibility(View.VISIBLE);
            addButtonLandscape.setVisibility(View.GONE);
        }
        // Loading starts last, after the adapter is attached to the list view, so the refresh in
        // onPostExecute has a view to update.
        loadTrumpets();
    }

    @Override
    public void onClick(View v) {
        // Back and close are resolved by name on every click and checked as separate ifs.
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
        // Both add buttons open the same dialog, and the text entered in it is passed to
        // addTrumpet.
        if (addButtonLandscape.getId() == v.getId()) {
            AlertDialog dialog = new TrumpetAddDialog(context,
                    new OnInputListener() {
                        @Override
                        public void onInput(String text) {
                            addTrumpet(text);
                        }
                    });
            // The dialog is made non-cancellable after show(). FLAG_NOT_FOCUSABLE and
            // FLAG_ALT_FOCUSABLE_IM are then cleared from its window so a text field inside it can
            // take focus and bring up the soft keyboard.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (addButtonPortrait.getId() == v.getId()) {
            AlertDialog dialog = new TrumpetAddDialog(context,
                    new OnInputListener() {
                        @Override
                        public void onInput(String text) {
                            addTrumpet(text);
                        }
                    });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Public so the dialog listener can call it; the request has the same fields as loadTrumpets
     * plus a nickname key holding the input.
     */
    public void addTrumpet(final String input) {
        new AsyncTask<Void,Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", GlobalState.userInfo.username);
                    jsonObject.put("gid", GlobalState.gameId);
                    jsonObject.put("cpsname", GlobalState.cpsName);
                    jsonObject.put("appid", GlobalState.appId);
                    jsonObject.put("nickname", input);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApi.getInstance(context).addSubAccount(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Success clears the list and refills it from result.mdatas, so the view shows
                // exactly the set the server returned instead of adding to the old rows. Any other
                // code shows the server's message, and a null datas or code shows nothing.
                if (result.datas != null && result.datas.getCode() != null) {
                    if (result.datas.getCode().equals("1")) {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        trumpets.clear();
                        trumpets.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, result.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * An inner, non-static class, so it reads the enclosing window's trumpets and context
     * directly; each item id is just its position.
     */
    class TrumpetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trumpets.size();
        }

        @Override
        public Object getItem(int i) {
            return trumpets.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the ListView passes one in, and inflates trumpet_item
            // only when view is null.
            View childView = view;
            if (childView == null) {
                childView = ViewGroup.inflate(context, MResource.getIdByName(
                        context, "layout", "trumpet_item"), null);
            }
            TextView name = (TextView) childView
                    .findViewById(MResource.getIdByName(context, "",
                            "trumpet_name"));
            TextView nowPlay = (TextView) childView
                    .findViewById(MResource.getIdByName(context, "",
                            "trumpet_now"));
            ImageView changeName = (ImageView) childView
                    .findViewById(MResource.getIdByName(context, "",
                            "change_nickname"));

            name.setText(trumpets.get(i).getNickname());
            // The now-playing marker appears only on the entry whose username equals the shared
            // current sub-username. Both branches set visibility explicitly because a recycled row
            // keeps its previous state.
            if (trumpets.get(i).getUsername().equals(GlobalState.userInfo.subUsername)) {
                nowPlay.setVisibility(View.VISIBLE);
            } else {
                nowPlay.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, and the final position i it captures
            // selects the entry that gets renamed.
            changeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the entry's username as its third argument. Its callback
                    // empties the list before calling loadTrumpets(), which appends, so the reload
                    // does not duplicate rows.
                    AlertDialog dialog = new NickNameDialog(context,
                            new OnInputListener() {
                                @Override
                                public void onInput(String text) {
                                    trumpets.get(i).setUsername(text);
                                    trumpets.clear();
                                    adapter.notifyDataSetChanged();
                                    loadTrumpets();
                                }
                            }, trumpets.get(i).getUsername());
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
            return childView;
        }
    }

    /**
     * Receives the text entered in the add and rename dialogs.
     */
    public interface OnInputListener {
        public void onInput(String text);
    }


}
