/*
 * Lists rebate records in two tabs and opens RebateSubmitWindow to apply for or edit one. The
 * constructor inflates window_rabate and sets up the list, adapter and tab listener in initViews.
 * Only then does it call loadRecords, so the adapter exists when results arrive. currentType (0 or
 * 1) picks which list SdkApi.getFanliList returns and also controls how RebateAdapter draws each
 * row. Every reload first clears records, and loadRecords discards any response that is not from
 * the latest request, so the list holds only the current tab's results.
 */
package aiqu.dialog2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.RatabeListResult;
import com.valnonor.sdk.domain.TextDialog;
import com.valnonor.sdk.util.MResource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;

public class RebateWindow implements View.OnClickListener{

    private static RebateWindow instance;
    private static LinearLayout windowView;
    private ListView rebateList;
    private RadioGroup tabGroup;
    private RadioButton allTab;
    private RadioButton otherTab;

    private LayoutInflater inflater;
    private RebateAdapter adapter;
    private Context context;

    /**
     * Rows shown by the adapter; loadRecords appends to this list, so every reload path clears it
     * first to avoid mixing tabs or duplicating rows.
     */
    private List<RatabeListResult.CBean> records = new ArrayList<RatabeListResult.CBean>();
    /**
     * 0 when allTab is checked, 1 otherwise; it is read both by the background request and by
     * getView.
     */
    private int currentType = 0;
    /**
     * Count of loads started so far; each loadRecords call takes the next number, so late
     * responses can be recognised and dropped.
     */
    private int loads;
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    public RebateWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_rabate"), null);
        AppUtils.bindTitleBar(context,windowView,"",this);

        initViews();
        loadRecords();
    }

    public static LinearLayout show(Context context) {
        if (windowView == null) {
            instance = new RebateWindow(context);
            return windowView;
        }

        windowView = null;
        instance = null;

        instance = new RebateWindow(context);
        return windowView;
    }

    private void loadRecords(){
        // Example: load 1 is running when the user switches tab, starting load 2; when load 1's
        // result arrives, 1 != 2, so it returns without touching records.
        final int load = ++loads;
        new AsyncTask<Void,Void,RatabeListResult>(){
            @Override
            protected RatabeListResult doInBackground(Void... voids) {
                return SdkApi.getInstance(context).getFanliList(currentType);
            }

            @Override
            protected void onPostExecute(RatabeListResult ratabeListResult) {
                super.onPostExecute(ratabeListResult);
                if (load != loads) {
                    return;//已切换标签或重新加载
                }
                // Only getA() equal to 1 adds the returned list; a null or other result leaves
                // records unchanged and shows a toast.
                if (ratabeListResult != null && ratabeListResult.getA() == 1) {
                    records.addAll(ratabeListResult.getC());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void initViews() {
        rebateList = (ListView) windowView.findViewById(MResource.getIdByName(context, "", "rabate_list"));
        adapter = new RebateAdapter();
        rebateList.setAdapter(adapter);
        rebateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the submit window only for records with a non-empty time, and on the
                // second tab only when getState() is -1, the same state for which getView shows
                // the edit link.
                if(!TextUtils.isEmpty(records.get(position).getTime()) && (currentType == 0 || records.get(position).getState() == -1)) {
                    WindowNavigator.show(RebateSubmitWindow.show(context, records.get(position), new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean refresh) {
                            if (refresh) {
                                records.clear();
                                adapter.notifyDataSetChanged();
                                loadRecords();
                            }
                        }
                    }));
                }
            }
        });

        tabGroup = (RadioGroup) windowView.findViewById(MResource.getIdByName(context, "", "rg_tab"));
        allTab = (RadioButton) windowView.findViewById(MResource.getIdByName(context, "", "rb_all"));
        otherTab = (RadioButton) windowView.findViewById(MResource.getIdByName(context, "", "rb_record"));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than allTab's selects type 1; both branches clear the list
                // and reload, and the load counter in loadRecords discards the previous tab's
                // pending result.
                if(checkedId == allTab.getId()){
                    currentType = 0;
                    records.clear();
                    adapter.notifyDataSetChanged();
                    loadRecords();
                }else{
                    currentType = 1;
                    records.clear();
                    adapter.notifyDataSetChanged();
                    loadRecords();
                }
            }
        });
    }

    class RebateAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call rather than reusing convertView, and the
            // listeners below capture this position, so each click acts on records.get(position)
            // at click time.
            View comView = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "window_rabate_item"), null);
            ImageView gameIcon = (ImageView) comView.findViewById(MResource.getIdByName(context, "", "game_icon"));
            TextView gameName = (TextView) comView.findViewById(MResource.getIdByName(context, "", "game_name"));
            TextView chargeTime = (TextView) comView.findViewById(MResource.getIdByName(context, "", "time"));
            TextView chargeMoney = (TextView) comView.findViewById(MResource.getIdByName(context, "", "money"));
            TextView applyStatus = (TextView) comView.findViewById(MResource.getIdByName(context, "", "status"));
            TextView editLink = (TextView) comView.findViewById(MResource.getIdByName(context, "", "modify"));
            editLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the list click, the edit link opens the submit window without
                    // checking time or state; only its visibility limits it to state -1 rows.
                    WindowNavigator.show(RebateSubmitWindow.show(context, records.get(position), new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean refresh) {
                            if (refresh) {
                                records.clear();
                                adapter.notifyDataSetChanged();
                                loadRecords();
                            }
                        }
                    }));
                }
            });

            TextView tvExpt = (TextView) comView.findViewById(MResource.getIdByName(context, "", "exp"));
            TextView tvExptLink = (TextView) comView.findViewById(MResource.getIdByName(context, "", "exp_look"));

            AppUtils.loadImage(records.get(position).getImage(), gameIcon, 2);
            gameName.setText(records.get(position).getGamename());
            chargeTime.setText(records.get(position).getTime());
            // moneyFormat "#0.00" always shows two decimals and at least one integer digit, so 5
            // becomes "5.00" and 0.5 becomes "0.50".
            chargeMoney.setText(moneyFormat.format(records.get(position).getUser_amount()));
            // On the first tab, exp, status and the exp link are GONE, while the edit link is
            // INVISIBLE and so keeps its space in the row.
            if(currentType == 0) {
                tvExpt.setVisibility(View.GONE);
                applyStatus.setVisibility(View.GONE);
                tvExptLink.setVisibility(View.GONE);
                editLink.setVisibility(View.INVISIBLE);
            } else {
                // A non-null getExt_pt() is shown, and its link opens a TextDialog with the same
                // text; otherwise both views are removed.
                if(records.get(position).getExt_pt() != null) {
                    tvExpt.setText(records.get(position).getExt_pt() + "");
                    tvExptLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new TextDialog(context,records.get(position).getExt_pt(),true).show();
                        }
                    });
                } else {
                    tvExptLink.setVisibility(View.GONE);
                    tvExpt.setVisibility(View.GONE);
                }
                // Only state -1 makes the edit link visible; states 0, 1 and 2 and any other value
                // hide it while keeping its space.
                switch (records.get(position).getState()) {
                    case -1:
                        applyStatus.setText("");
                        editLink.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        applyStatus.setText("");
                        editLink.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        applyStatus.setText("");
                        editLink.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        applyStatus.setText("");
                        editLink.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        applyStatus.setText("");
                        editLink.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            return comView;
        }
    }

    @Override
    public void onClick(View view) {
        // Back and close are checked separately; any other view id is ignored.
        if(view.getId() == MResource.getIdByName(context, "", "back")){
            WindowNavigator.back();
        }
        if(view.getId() == MResource.getIdByName(context, "", "close")){
            WindowNavigator.close();
        }
    }
}
