/*
 * Shows a tabbed list of gift packs, lets the user claim one, and lets the user copy a claimed
 * pack's code. show builds a new window each time it is called and returns its inflated root
 * layout. The tab listener records the chosen tab in tabType, clears the list and calls loadGifts.
 * loadGifts fetches that tab's packs on a background thread and appends them to the shared gifts
 * list that GiftAdapter reads. A row's button either calls receiveGift, which stores the returned
 * code on that item and redraws, or copies an already claimed code to the clipboard.
 */
package aiqu.dialog2;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

import aiqu.api.AppUtils;
import aiqu.api.DensityUtils;
import aiqu.api.SdkApi;
import aiqu.config.GlobalState;

public class GiftWindow implements View.OnClickListener {

    /**
     * Both fields are static, so only the latest window built by show is held here; the
     * constructor overwrites rootView each time.
     */
    private static GiftWindow instance;
    private static LinearLayout rootView;
    private LayoutInflater inflater;
    private Context context;
    private RadioGroup tabGroup;
    private RadioButton firstTab;
    private RadioButton secondTab;
    private RadioButton thirdTab;
    /**
     * The tab whose packs are requested (1, 2 or 3). It starts at 1 to match the first load in
     * initViews, and the background fetch reads it when the request is sent.
     */
    private int tabType = 1;
    private ListView giftList;
    private GiftAdapter adapter;
    private List<GiftResult.CBean.ListsBean> gifts = new ArrayList<>();
    /**
     * Counts loadGifts calls so that a finished request can tell whether a newer request has
     * started since.
     */
    private int loads;

    private RelativeLayout emptyView;
    /**
     * Inflates the window layout, binds the title bar with this object as its click listener, then
     * wires the views. initViews reads rootView, so the inflate must come first.
     */
    GiftWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_gift"), null);
        AppUtils.bindTitleBar(context, rootView, "", this);
        initViews();
    }

    /**
     * Both branches end the same way: a new GiftWindow is built, and its freshly inflated root is
     * returned for the caller to display.
     */
    public static LinearLayout show(Context context) {
        if (rootView == null) {
            instance = new GiftWindow(context);
        } else {
            instance = null;
            rootView = null;
            instance = new GiftWindow(context);
        }
        return rootView;
    }

    /**
     * setClipToOutline below, and setBackgroundTintList in the adapter, exist only from API 21
     * onward. This annotation tells lint to accept that.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        tabGroup = rootView.findViewById(MResource.getIdByName(context, "", "rg_gift"));
        tabGroup.setClipToOutline(true);
        firstTab = rootView.findViewById(MResource.getIdByName(context, "", "rb_gift1"));
        secondTab = rootView.findViewById(MResource.getIdByName(context, "", "rb_gift2"));
        thirdTab = rootView.findViewById(MResource.getIdByName(context, "", "rb_gift3"));
        //点击不同的标签显示不同礼包
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch gives the checked tab one background and text colour pair and the
                // other two tabs another pair. It then sets tabType, empties the list so rows from
                // the old tab vanish at once, and starts a new load.
                if (checkedId == firstTab.getId()) {
                    firstTab.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    firstTab.setTextColor(Color.parseColor("#FFFFFF"));
                    secondTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    secondTab.setTextColor(Color.parseColor("#666666"));
                    thirdTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    thirdTab.setTextColor(Color.parseColor("#666666"));
                    tabType = 1;
                    gifts.clear();//切换标签后清空list数据
                    adapter.notifyDataSetChanged();
                    loadGifts();
                }
                if (checkedId == secondTab.getId()) {
                    firstTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    firstTab.setTextColor(Color.parseColor("#666666"));
                    secondTab.setTextColor(Color.parseColor("#FFFFFF"));
                    secondTab.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    thirdTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    thirdTab.setTextColor(Color.parseColor("#666666"));
                    tabType = 2;
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    loadGifts();
                }
                if (checkedId == thirdTab.getId()) {
                    firstTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    firstTab.setTextColor(Color.parseColor("#666666"));
                    secondTab.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    secondTab.setTextColor(Color.parseColor("#666666"));
                    thirdTab.setTextColor(Color.parseColor("#FFFFFF"));
                    thirdTab.setBackgroundColor(Color.parseColor("#2ACBAF"));
                    tabType = 3;
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    loadGifts();
                }
            }
        });
        giftList = rootView.findViewById(MResource.getIdByName(context, "", "gift_list"));
        // The adapter must exist before loadGifts and before any tab change, because both call
        // adapter.notifyDataSetChanged.
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
        emptyView = rootView.findViewById(MResource.getIdByName(context, "", "rl_empty"));
        loadGifts();//加载数据
    }

    /**
     * Appends, and never replaces, the result for the current tabType to gifts. Callers that
     * switch tabs clear the list first.
     */
    public void loadGifts() {
        // Each call takes a new ticket. For example, if the first load holds 1 and a tab switch
        // starts load 2, the first result arrives to find loads equal to 2 and is dropped.
        final int load = ++loads;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... voids) {
                GiftResult result;
                try {
                    // Any exception from the request, including a missing user, is turned into a
                    // null result, which onPostExecute then treats as no data.
                    result = SdkApi.getInstance(context).getGiftList(GlobalState.userInfo.subUsername, tabType);

                } catch (Exception e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }
            @Override
            protected void onPostExecute(GiftResult giftResult) {
                // Runs on the UI thread, so reading loads here cannot race with a tab listener
                // changing it.
                if (load != loads) {
                    return;//已切换到其他标签
                }
                // Rows are added only when the result exists, its A field equals 1 and its list is
                // non-empty. Any other outcome attaches the empty view, which the ListView shows
                // while the adapter count is 0.
                if (giftResult != null && giftResult.getA() == 1 && giftResult.getC().getLists().size() != 0) {
                    gifts.addAll(giftResult.getC().getLists());
                    adapter.notifyDataSetChanged();
                }else {
                    giftList.setEmptyView(emptyView);
                }
            }
        }.execute();
    }

    /**
     * 领取礼包并显示领取后的礼包码
     * (会先判断是否已经领取，未领取过才能调用本方法)
     */
    public void receiveGift(String giftId, final int position) {
        // Keeps a reference to the item, not the position, so the code is written into the same
        // object that was tapped when the response arrives.
        final GiftResult.CBean.ListsBean gift = gifts.get(position);
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... voids) {
                GiftReceiveResult result;
                try {
                    // The request uses the passed giftId and the global game id. A failure becomes
                    // null and is reported below as a connection error.
                    result = SdkApi.getInstance(context).receiveGift(giftId, GlobalState.gameId);

                } catch (Exception e) {
                    result = null;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult receiveResult) {
                super.onPostExecute(receiveResult);
                if (receiveResult == null) {
                    Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the returned code is stored and the status is set to "1". The redraw
                // then turns this row from the claim button into the code display with a copy
                // action.
                if (receiveResult.getA() == 1) {
                    gift.setCode(receiveResult.getC().getCode());
                    gift.setStatus("1");
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, receiveResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Both ids are looked up on every click. A view that matches neither does nothing.
        if(v.getId() == MResource.getIdByName(context, "", "back")){
            WindowNavigator.back();
        }
        if(v.getId() == MResource.getIdByName(context, "", "close")){
            WindowNavigator.close();
        }
    }

    /**
     * Reads the outer gifts list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int i) {
            return gifts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across tab switches.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view passed in is not used.
            View mview = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "window_gift_item"), null);
            TextView itemGiftName = mview.findViewById(MResource.getIdByName(context, "", "item_gift_name"));
            TextView itemGiftTitle = mview.findViewById(MResource.getIdByName(context, "", "item_gift_title"));
            TextView itemGiftUse = mview.findViewById(MResource.getIdByName(context, "", "item_gift_use"));
            TextView itemGiftCode = mview.findViewById(MResource.getIdByName(context, "", "code"));
            TextView vip = mview.findViewById(MResource.getIdByName(context, "", "tv_vip"));
            TextView itemGiftCopy = mview.findViewById(MResource.getIdByName(context, "", "item_gift_fuzhi"));
            ProgressBar itemGiftProgress = mview.findViewById(MResource.getIdByName(context, "", "item_gift_jindu"));
            TextView itemGiftSurplus = mview.findViewById(MResource.getIdByName(context, "", "item_gift_surplus"));
            LinearLayout itemGiftCount = mview.findViewById(MResource.getIdByName(context, "", "item_gift_count"));
            itemGiftName.setText(gifts.get(position).getName());
            itemGiftTitle.setText(gifts.get(position).getExcerpt());
            itemGiftUse.setText("" + gifts.get(position).getCard_context());
            itemGiftCode.setText(gifts.get(position).getCode());
            // Integer arithmetic truncates the remaining share: 37 left of 50 gives 3700 / 50 =
            // 74, shown as "74%", and 1 of 3 gives 33. The progress bar uses the raw counts
            // instead.
            int remainPercent = gifts.get(position).getRemain_num() * 100 / gifts.get(position).getCard_num();
            itemGiftSurplus.setText(remainPercent + "%");
            itemGiftProgress.setMax(gifts.get(position).getCard_num());
            itemGiftProgress.setProgress(gifts.get(position).getRemain_num());
            // An Is_vip value of 1 wins and shows the 60dp badge. Otherwise an Is_tx value of 0
            // hides the badge, and any other value shows the 70dp badge.
            if((gifts.get(position).getIs_vip())==1){
                vip.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams)vip.getLayoutParams()).width = DensityUtils.dp2px(context, 60);
                vip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_huiyuan"));
                vip.setText("");
            }else {
                if (gifts.get(position).getIs_tx() == 0) {
                    vip.setVisibility(View.GONE);
                } else {
                    String tag = "";
                    switch (gifts.get(position).getIs_tx()) {
                        case 1:
                            tag = "";
                            break;
                        case 2:
                            tag = "";
                            break;
                        case 3:
                            tag = "";
                            break;
                        case 4:
                            tag = "";
                            break;
                        case 5:
                            tag = "";
                            break;
                        case 6:
                            tag = "";
                            break;
                        default:
                            break;

                    }
                    // The badge width is changed on the existing layout params and applied at the
                    // next layout pass. That pass happens here because the row has just been
                    // inflated.
                    vip.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams)vip.getLayoutParams()).width = DensityUtils.dp2px(context, 70);
                    vip.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_duanwei"));
                    vip.setText(tag);
                }
            }
            // A status of "0" means the pack is still unclaimed: the code is hidden, the count
            // area is shown, and the button claims. Any other status shows the code, and the
            // button copies it.
            if (gifts.get(position).getStatus().equals("0")) {
                itemGiftCode.setVisibility(View.GONE);
                itemGiftCount.setVisibility(View.VISIBLE);
                itemGiftCopy.setText("");
                itemGiftCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is captured when the row is bound. If the list is cleared
                        // and reloaded before the tap, this may read a different item or go out of
                        // range.
                        receiveGift(gifts.get(position).getGiftid(), position);//领取礼包并拿到返回的礼包码
                    }
                });
            } else {
                itemGiftCode.setVisibility(View.VISIBLE);
                itemGiftCount.setVisibility(View.GONE);
                itemGiftCopy.setText("");
                itemGiftCopy.setTextColor(Color.parseColor("#FFFFFF"));
                // The tint needs API 21, which the TargetApi annotation on initViews does not
                // cover for this method.
                itemGiftCopy.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#515966")));
                itemGiftCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                        // The code is read when the button is tapped, so it reflects any code
                        // stored by receiveGift since the row was drawn.
                        ClipData mClipData = ClipData.newPlainText("simple text", gifts.get(position).getCode());
                        cmb.setPrimaryClip(mClipData);
                        Toast.makeText(context, "复制成功，请尽快使用", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return mview;
        }
    }
}
