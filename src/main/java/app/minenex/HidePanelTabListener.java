/*
 * Click handler that puts the weapon-selection float view into single-key mode. It restyles the
 * first key view, highlights the left tab and hides the combination-key views. It then replays any
 * stored first key through the view's capture routine.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.WeaponSelectView;

public final class HidePanelTabListener implements View.OnClickListener
{
    public final WeaponSelectView floatView;
    public final TextView leftTab;
    public final TextView rightTab;

    public HidePanelTabListener(WeaponSelectView floatView, TextView leftTab, TextView rightTab)
    {
        this.floatView = floatView;
        this.leftTab = leftTab;
        this.rightTab = rightTab;
    }


    @Override
    public void onClick(View v)
    {
        // 更新主按键视图样式
        AppHelpers.setTextColorRes(floatView.context, R.color.lib_color_8, floatView.firstKeyView);
        floatView.firstKeyView.setBackground(floatView.context.getResources().getDrawable(R.drawable.float_mapping_gp_front));

        // 更新标签颜色
        AppHelpers.setTextColorRes(floatView.context, R.color.colorAccent, leftTab);
        AppHelpers.setTextColorRes(floatView.context, R.color.colorDivider, rightTab);

        // 更新提示文本
        floatView.hintView.setText("");

        // 隐藏组合键输入面板
        floatView.plusKeyView.setVisibility(View.GONE);
        floatView.secondKeyView.setVisibility(View.GONE);
        // Mode 0 marks the single-key tab; the matching show listener sets 1 for the combination
        // tab.
        floatView.keyMode = 0;

        // 主按键不为空时重新处理该按键
        String key = floatView.firstKey;
        // The replay runs after keyMode is already 0, so the capture routine sees the new mode.
        // When no first key has been captured yet, there is nothing to replay.
        if (key != null)
            WeaponSelectView.onKeyCaptured(floatView, key, null);
    }
}
