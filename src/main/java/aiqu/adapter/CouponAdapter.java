/*
 * Binds a list of coupon records to ListView rows in one of two modes chosen by couponType. In
 * mode 2 the row's button is grey and not clickable, and it reads 已过期 once the end time has passed
 * and is hidden otherwise. In any other mode the button reads 领取 and reports the row position to
 * an OnCouponClickListener, with a badge and button colours taken from the coupon's VIP and tier
 * fields. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package aiqu.adapter;

import aiqu.api.DensityUtils;
import aiqu.api.TimeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which the adapter reads
     * directly, so edits to that list appear on the next refresh.
     */
    private List<DealResult.DataBean> coupons = new ArrayList<>();
    /**
     * This is the mode flag: 2 selects the non-claimable display, and every other value selects
     * the claimable one.
     */
    private int couponType;
    private OnCouponClickListener clickListener;
    private Context context;

    public CouponAdapter(Context context, int couponType, List<DealResult.DataBean> coupons) {
        this.coupons = coupons;
        this.couponType = couponType;
        this.context = context;
    }

    /**
     * This only stores the mode, so rows already on screen change only after the owner calls
     * notifyDataSetChanged.
     */
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    /**
     * The listener may be null, in which case taps on the claim button are ignored.
     */
    public void setClickListener(OnCouponClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return (coupons == null || i < 0 || i > getCount()) ? null : coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // General ListView optimization code.
        // Initialize the layout of each row
        final ViewHolder holder;
        // A fresh row is inflated and its views are looked up once, while a recycled row reuses
        // the holder found in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "window_coupon_item"), null);
            holder = new ViewHolder();
            holder.moneyView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_money"));
            holder.conditionView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_conditions"));
            holder.timeView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_time"));
            holder.getButton = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_get"));
            holder.serverView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_server1"));
            holder.djqView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_djq"));
            holder.vipView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_vip"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final DealResult.DataBean coupon = (DealResult.DataBean) getItem(position);
        // In type 2 the click listener is removed, so a recycled row keeps no listener from a
        // claimable item.
        if (couponType == 2) {
            holder.getButton.setOnClickListener(null);
            holder.getButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));//字体颜色
            holder.getButton.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));//按钮背景色
            // The end time is a seconds string, scaled by 1000 to compare with the millisecond
            // clock. An end of 100 seconds becomes 100000 ms, so the coupon counts as expired once
            // the clock passes that value.
            if (System.currentTimeMillis() > Long.valueOf(coupon.getEnd_time()) * 1000) {
                holder.getButton.setText("已过期");
                holder.getButton.setVisibility(View.VISIBLE);
            } else {
                holder.getButton.setText("已领取");
                holder.getButton.setVisibility(View.GONE);
            }
            holder.vipView.setVisibility(View.GONE);
        } else {
            // A new listener is set on every bind, so a recycled row reports its current position
            // rather than the one it was first built for.
            holder.getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCouponClick(position);
                    }
                }
            });
            holder.getButton.setText("领取");
            holder.getButton.setVisibility(View.VISIBLE);
            //会员
            if (coupon.getIs_vip()) {
                holder.vipView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.vipView.getLayoutParams();
                layoutParams.width = DensityUtils.dp2px(context, 60.0F);
                holder.vipView.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_huiyuan"));
                holder.vipView.setText("");
                // Tint lists need API 21, so on older versions the button keeps whatever colours
                // it already had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.getButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#515966")));
                    holder.getButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));
                }
            } else {
                if (coupon.getIs_tx() == 0) {
                    holder.vipView.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.getButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2ACBAF")));
                        holder.getButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#F8F8F8")));
                    }
                } else {
                    String typeText = "";
                    // Tiers 1 to 6 map to named levels, and any other non-zero value, such as 7 or
                    // -1, is shown as the first tier.
                    switch (coupon.getIs_tx()) {
                        case 1: typeText = "青铜会员";break;
                        case 2: typeText = "白银会员";break;
                        case 3: typeText = "黄金会员";break;
                        case 4: typeText = "铂金会员";break;
                        case 5: typeText = "钻石会员";break;
                        case 6: typeText = "王者会员";break;
                        default: typeText = "青铜会员";break;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.getButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#323232")));//背景色
                        holder.getButton.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFEF97")));//字体颜色
                    }
                    holder.vipView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.vipView.getLayoutParams();
                    layoutParams.width = DensityUtils.dp2px(context, 70.0F);
                    holder.vipView.setBackgroundResource(MResource.getIdByName(context, "drawable", "aiqu_duanwei"));
                    holder.vipView.setText(typeText);
                }
            }
        }
        // These fields are set in every mode, so recycled rows never show the previous coupon's
        // time, server, amount or name.
        holder.timeView.setText("有效期：" + TimeUtils.formatTimestamp(coupon.getEnd_time(), "MM-dd HH:mm"));
        holder.serverView.setText(coupon.getType());
        // An Is_djq of "0" shows a note that vouchers and welfare coins can't be used. Any other
        // value hides the note, which clears one left on a recycled row.
        if (coupon.getIs_djq().equals("0")) {
            holder.djqView.setVisibility(View.VISIBLE);
            holder.djqView.setText("不支持代金券，福利币");
        } else {
            holder.djqView.setVisibility(View.GONE);
        }
        holder.moneyView.setText(coupon.getCoupon_money());
        holder.conditionView.setText(coupon.getName());
        return convertView;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Caches a row's child views so that rebinding avoids repeated findViewById lookups.
     */
    class ViewHolder {
        private TextView moneyView;
        private TextView conditionView;
        private TextView timeView;
        private TextView getButton;
        private TextView serverView;
        private TextView djqView;
        private TextView vipView;

    }

    @Override
    public int getItemViewType(int i) {
        return (coupons == null || i < 0 || i > getCount()) ? couponType : couponType;
    }

    public interface OnCouponClickListener {
        void onCouponClick(int position);
    }
}
