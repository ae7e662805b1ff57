/*
 * Turns a list of payment channels into rows appended to a caller-supplied LinearLayout. For each
 * channel, renderChannels inflates a row layout, labels it with the channel name, picks an icon
 * from the channel id and forwards taps on the row to an OnChannelClickListener along with that
 * channel.
 */
package aiqu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.PayType;
import com.valnonor.sdk.util.MResource;

import java.util.List;

/**
 * 渠道支付方式渲染器
 * 功能：根据渠道信息动态渲染支付方式列表，绑定点击事件，设置显示图标和名称
 */
public class ChannelPayRenderer {

    private Context context;
    private LinearLayout container;

    /**
     * Both references are kept for the renderer's lifetime, and the container receives every row
     * built by renderChannels.
     */
    public ChannelPayRenderer(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    /**
     * 渲染所有渠道支付方式
     * @param channelInfo 渠道列表
     * @param listener 点击监听器
     */
    public void renderChannels(List<ChannelMessage> channelInfo, final OnChannelClickListener listener) {
        // Rows are only ever added and never removed, so calling this twice on the same container
        // shows each channel twice. An empty list adds nothing.
        for (final ChannelMessage channel : channelInfo) {

            // With a null parent the root's XML layout params are dropped, and addView later gives
            // the row the container's default params.
            View payView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(MResource.getIdByName(context, "layout", "ttw_charge_list"), null);

            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel is captured per iteration, so each row reports its own item. The
                    // listener is called without a null check, so it must be non-null by the time
                    // a row is tapped.
                    listener.onChannelClick(channel);
                }
            });

            TextView payText = (TextView) payView.findViewById(MResource.getIdByName(context, "id", "tv_paymethod"));
            ImageView payIcon = (ImageView) payView.findViewById(MResource.getIdByName(context, "id", "iv_payicon"));

            int channelId = channel.channelId;
            String channelName = channel.channelName;

            payText.setText(channelName);

            // Both WeChat ids share one icon and all three Alipay ids share another. An id that
            // matches no case keeps whatever image the row layout declares.
            switch (channelId) {
                case PayType.PTB: // 平台币
                    payIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_ptb_normal"));
                    break;
                case PayType.QR_CODE: // 二维码支付
                    payIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_qrcode"));
                    break;
                case PayType.ALH_WX: // 微信
                case PayType.WX_H5:
                    payIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;
                case PayType.ALH_ZFB: // 支付宝
                case PayType.ZFB:
                case PayType.ZFB_H5:
                    payIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;
                case PayType.DJQ: // 代金券
                    payIcon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_djqnormol_btn"));
                    break;
                default:
                    break;
            }

            container.addView(payView);
        }
    }

    /**
     * 渠道点击回调接口
     */
    public interface OnChannelClickListener {
        void onChannelClick(ChannelMessage channel);
    }
}
