/*
 * Feeds an ExpandableListView with exactly one group, whose header summarises a deduction category
 * and whose children are individual deduction coupons. The header shows the usable count and money
 * from the category, plus an arrow that reflects whether the group is expanded. Each child is
 * styled as usable or greyed according to its av field, and shows a selection mark, the amount
 * with a small currency sign, the minimum spend and an expiry text from TimeUtils. Both kinds of
 * row reuse views through holder objects kept in the view tag.
 */
package aiqu.adapter;

import aiqu.api.TimeUtils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.DeductionCategroyBean;
import com.valnonor.sdk.domain.DeductionInfo;
import com.valnonor.sdk.util.MResource;

import java.util.Date;
import java.util.List;

public class DeductionAdapter extends BaseExpandableListAdapter {
    /**
     * This is the header data, which can be replaced through setCategory while the same child list
     * stays in place.
     */
    private DeductionCategroyBean category;
    /**
     * The list is used as given, and child positions index straight into it.
     */
    private List<DeductionInfo> deductions;
    public DeductionAdapter(DeductionCategroyBean category, List<DeductionInfo> deductions) {
        this.deductions = deductions;
        this.category = category;
    }
    /**
     * This only swaps the header data, so the owner must trigger a refresh for the header to
     * redraw.
     */
    public void setCategory(DeductionCategroyBean category) {
        this.category = category;
    }
    @Override
    public int getGroupCount() {
        // There is always one group, so groupPosition is ignored by the child accessors below.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return deductions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return category;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deductions.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions that shift when the list changes, so they are reported as unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getIdByName(parent.getContext(), "layout", "aiqu_deduction_pay_header"), null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.countView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_count"));
            groupViewHolder.moneyView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "tv_deduction_money"));
            groupViewHolder.indicatorView = (ImageView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "iv_indicator"));
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }
        // For example, a category with 3 usable coupons and money 15 shows 3张可用 and -￥15.
        groupViewHolder.countView.setText(category.getCanUserCount() + "张可用");
        groupViewHolder.moneyView.setText("-￥" + category.getMoney());
        // The arrow is set in both states so that a reused header view never keeps a stale arrow.
        if (isExpanded) {
            groupViewHolder.indicatorView.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_up"));
        } else {
            groupViewHolder.indicatorView.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_down"));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getIdByName(parent.getContext(), "layout", "valnonor_deduction_layout"), null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.nameView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_name"));
            childViewHolder.moneyView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_money"));
            childViewHolder.conditionView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_conditions"));
            childViewHolder.timeView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_time"));
            childViewHolder.useIcon = (ImageView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_use"));
            childViewHolder.serverView = (TextView)convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_server1"));
            childViewHolder.contentLayout = (LinearLayout) convertView.findViewById(MResource.getIdByName(parent.getContext(), "id", "deduction_content"));
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder)convertView.getTag();
        }
        DeductionInfo deduction = deductions.get(childPosition);
        // Only an av of "1" gets the usable style, with a selection mark taken from isSelect. Any
        // other value is greyed and always shows the unselected mark.
        if (deduction.getAv().equals("1")) {
            childViewHolder.contentLayout.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            childViewHolder.nameView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "black")));
            childViewHolder.moneyView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "black")));
            childViewHolder.timeView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            childViewHolder.serverView.setTextColor(Color.parseColor("#FF666666"));

            if (deduction.isSelect()) {
                childViewHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_selected"));
            } else {
                childViewHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            }

            // The span runs from the first "(" through the first ")" and is coloured red. For
            // "ab(c)", start is 2 and end is 4, so the span covers indices 2 to 5 exclusive, which
            // is "(c)".
            if (deduction.getType().contains("(")) {
                int start = deduction.getType().indexOf("(");
                int end = deduction.getType().indexOf(")");
                SpannableString spannableString = new SpannableString(deduction.getType());
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                childViewHolder.serverView.setText(spannableString);
            }else {
                childViewHolder.serverView.setText(deduction.getType());
            }
        } else {
            // The greyed branch sets serverView's colour; the other branch sets it back to the
            // layout's, as the view may be recycled.
            childViewHolder.nameView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));
            childViewHolder.moneyView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray")));
            childViewHolder.timeView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));

            childViewHolder.contentLayout.setBackgroundResource(MResource.getIdByName(parent.getContext(), "drawable", "black_radio_bg"));
            childViewHolder.useIcon.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "aiqu_unselected"));
            childViewHolder.serverView.setText(deduction.getType());
            childViewHolder.serverView.setTextColor(parent.getContext().getResources().getColor(MResource.getIdByName(parent.getContext(), "color", "gray_text")));

        }


        childViewHolder.nameView.setText(deduction.getCoupon_name());

        // Only the currency sign is shrunk to 8dp. For a coupon money of 20 the text is "¥20", and
        // the span covers index 0 alone.
        String text = "¥" + deduction.getCoupon_money();
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(8, true);
        spannableString.setSpan(ass, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        childViewHolder.moneyView.setText(spannableString);

        // This shows the minimum spend; for example, a pay money of 100 gives 满100元可用.
        childViewHolder.conditionView.setText("满" + deduction.getPay_money() + "元可用");
        // The expiry text is computed against the moment of binding, so it only updates when the
        // row is bound again.
        Date now = new Date();
        long currentTime = TimeUtils.toMillis(now);
        String timeText = TimeUtils.getExpireText(currentTime, deduction.getEnd_time());
        // A non-empty time text other than "已过期" is shown; a null result falls back to av_time. An
        // empty or "已过期" result clears the text, which may come from a recycled row.
        if (!TextUtils.isEmpty(timeText) && !"已过期".equals(timeText)) {
            childViewHolder.timeView.setText(timeText);
        } else {
            if (timeText == null) {
                childViewHolder.timeView.setText(deduction.getAv_time());
            } else {
                childViewHolder.timeView.setText("");
            }
        }

        return convertView;
    }

    /**
     * Returning true lets child clicks be delivered to the ExpandableListView's child-click
     * listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the header's views for the single group row.
     */
    static class GroupViewHolder {
        TextView countView;
        TextView moneyView;
        private ImageView indicatorView;
    }

    /**
     * Caches the views of each coupon row, where contentLayout carries the row background.
     */
    static class ChildViewHolder {
        private TextView nameView;
        private TextView serverView;
        private TextView moneyView;
        private TextView conditionView;
        private TextView timeView;
        private ImageView useIcon;
        private LinearLayout contentLayout;
    }
}
