/*
 * Shows a paged list of entries fetched through getNewsList and opens a tapped entry's URL in a
 * WebWindow pushed onto WindowNavigator. The constructor inflates the layout, wires the title bar,
 * builds the adapter and listeners in initList, and then fetches page 1. When the list is scrolled
 * to its end, the scroll listener increments page and fetches again. The loading and
 * lastPageReached flags keep it from overlapping requests or going past the final page. Each
 * result is appended to items, which the adapter reads directly, so every fetch only adds rows.
 */
package aiqu.dialog2;

import aiqu.api.AppUtils;
import aiqu.api.SdkApi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ActivityResult;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ActivityListWindow implements View.OnClickListener {
    private Context context;
    private static LinearLayout rootView;
    private static ActivityListWindow instance;
    private LayoutInflater inflater;
    private ListView listView;

    /**
     * One-based number of the page to request next; it is incremented before every load after the
     * first.
     */
    private int page = 1;
    /**
     * Set once the server reports the current page equal to the total, after which scrolling never
     * requests more.
     */
    private boolean lastPageReached = false;
    /**
     * True while a request is in flight; it gates the scroll listener so only one page loads at a
     * time.
     */
    private boolean loading = false;
    private ListAdapter adapter;
    private List<ActivityResult.ListsBean> items = new ArrayList<>();

    /**
     * Always constructs a new instance, and the constructor sets rootView, so each call returns a
     * freshly inflated view with an empty list.
     */
    public static LinearLayout createWindow(Context context) {
        if (rootView == null) {
            instance = new ActivityListWindow(context);
        } else {
            rootView = null;
            instance = null;
            instance = new ActivityListWindow(context);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(context, "", "back")) {
            WindowNavigator.back();
        }
        if (v.getId() == MResource.getIdByName(context, "", "close")) {
            WindowNavigator.close();
        }
    }

    ActivityListWindow(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.context, "layout", "window_activity"), null);
        AppUtils.bindTitleBar(this.context, rootView, "", this);
        initList();
        // Runs after initList because onPostExecute calls adapter.notifyDataSetChanged, which
        // needs the adapter to exist.
        loadPage();
    }

    private void loadPage() {
        // Set on the UI thread before the task starts, so scroll callbacks arriving before the
        // response cannot launch a second request.
        loading = true;
        new AsyncTask<Void, Void, ActivityResult>() {

            @Override
            protected ActivityResult doInBackground(Void... voids) {
                // page is read when the worker runs and sent as its decimal string, for example
                // "2".
                return SdkApi.getInstance(context).getNewsList(page + "");
            }

            @Override
            protected void onPostExecute(ActivityResult activityResult) {
                super.onPostExecute(activityResult);
                // Cleared on both success and failure, so scrolling can trigger another load after
                // an empty or null response. The page counter is not decremented in that case.
                loading = false;
                if (activityResult == null || activityResult.getLists() == null || activityResult.getLists().size() <= 0) {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                } else {
                    items.addAll(activityResult.getLists());
                    adapter.notifyDataSetChanged();

                    // For example, now_page 3 with total_page 3 marks the end; any other pair
                    // leaves loading enabled.
                    if (activityResult.getNow_page() == activityResult.getTotal_page()) {
                        lastPageReached = true;
                    }
                }
            }
        }.execute();
    }

    /**
     * 初始化ListView
     */
    private void initList(){
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "", "activity_list"));
        //创建并添加适配器
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        //滑到底部时加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                // first + visible >= total means the last row is on screen, e.g. first 10, visible
                // 8, total 18 gives 18 >= 18. total > 0 keeps the empty list shown before page 1
                // arrives from triggering a load.
                if (!loading && !lastPageReached && total > 0 && first + visible >= total) {
                    page++;
                    loadPage();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //添加项的监听器
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // position indexes items directly, which holds because the list has no header
                // views added here.
                LinearLayout window = WebWindow.show(context,items.get(position).getTag(),items.get(position).getUrl());
                WindowNavigator.show(window);
            }
        });
    }

    /**
     * ListView适配器
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows map one-to-one onto items, and the row position doubles as the id below.
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is not reused.
            View child = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "activity_item"),null);
            TextView textView = (TextView) child.findViewById(MResource.getIdByName(context, "", "title"));
            textView.setText(items.get(i).getPost_title());
            TextView tagTv = (TextView) child.findViewById(MResource.getIdByName(context, "", "tag"));
            tagTv.setText(items.get(i).getTag());
            // The tag text picks a fixed background tint; a tag matching none of the cases keeps
            // the layout's default background.
            switch (items.get(i).getTag()) {
                case "新游上线":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(255,139, 139)));
                    break;
                case "游戏下架":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(100, 100, 100)));
                    break;
                case "VIP表":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(42, 203, 175)));
                    break;
                case "游戏攻略":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(255,177,99)));
                    break;
                case "转游规则":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(152,101,255)));
                    break;
                case "更新维护":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(105,145,199)));
                    break;
                case "活动公告":
                    tagTv.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(29,213,230)));
                    break;
            }

            TextView tv = (TextView) child.findViewById(MResource.getIdByName(context, "", "time"));
            tv.setText(items.get(i).getTime());
            return child;
        }
    }
}
