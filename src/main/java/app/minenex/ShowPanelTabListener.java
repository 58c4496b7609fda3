/*
 * Click handler that puts the weapon-selection float view into combination-key mode. It highlights
 * the right tab, shows the plus and second key views and sets keyMode to 1. It then clicks the
 * first key view and replays any stored first key.
 */
package app.minenex;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import com.ixvivel.game.R;
import com.ixvivel.game.floatview.WeaponSelectView;

public final class ShowPanelTabListener implements View.OnClickListener
{
    public final WeaponSelectView floatView;
    public final TextView leftTab;
    public final TextView rightTab;

    public ShowPanelTabListener(WeaponSelectView floatView, TextView leftTab, TextView rightTab)
    {
        this.floatView = floatView;
        this.leftTab = leftTab;
        this.rightTab = rightTab;
    }


    @Override
    public void onClick(View v)
    {
        // 更新标签颜色
        AppHelpers.setTextColorRes(floatView.context, R.color.colorDivider, leftTab);
        AppHelpers.setTextColorRes(floatView.context, R.color.colorAccent, rightTab);

        // 更新提示文本
        floatView.hintView.setText("");

        // 显示组合键输入面板
        floatView.plusKeyView.setVisibility(View.VISIBLE);
        floatView.secondKeyView.setVisibility(View.VISIBLE);
        floatView.keyMode = 1;

        // 模拟点击主按键视图
        floatView.firstKeyView.performClick();

        // 主按键不为空时重新处理该按键
        String key = floatView.firstKey;
        if (key != null)
            WeaponSelectView.onKeyCaptured(floatView, key, null);
    }
}
