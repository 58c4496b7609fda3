/*
 * After a key's move animation ends, writes the key's new center into its matching control
 * descriptor, recenters that key's area shadow on it, and redraws the shadow lines whether or not
 * either was found.
 */
package app.minenex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;

import com.ixvivel.game.device.MouseConfig;

// 更新按键位置
// 参数1, ControlLayout : 按键面板
// 参数2, String : 按键名称
// 参数3, MappingKeyView : 映射组件
public final class KeyPositionUpdater extends AnimatorListenerAdapter {

    public final MineNexView owner;
    public final String keyName;
    public final MappingKeyView keyView;

    public KeyPositionUpdater(MineNexView controlLayout, String keyName, MappingKeyView keyView) {
        super();
        this.owner = controlLayout;
        this.keyName = keyName;
        this.keyView = keyView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        int size = owner.controlDescriptors.size();
        MouseConfig descriptor;
        // Only the first non-null descriptor whose mode equals keyName is updated; with no match
        // the list is left unchanged.
        for (int i = 0; i < size; ++i) {
            descriptor = owner.controlDescriptors.get(i);
            if (descriptor != null) {
                if (descriptor.mode.equals(keyName)) {
                    // Center in parent pixels with integer halving of the size, e.g. x 100 and
                    // width 81 give 140.
                    descriptor.origin = new Point((int) (keyView.getX() + keyView.getWidth() / 2),
                            (int) (keyView.getY() + keyView.getHeight() / 2));
                    break;
                }
            }
        }
        AreaShapeView mAnimShadow = (AreaShapeView) owner.areaViews.get(keyName);
        if (mAnimShadow != null) {
            // Centers the shadow on the key's footprint from getViewWidth, not its full view
            // width: key x 300, shadow width 200 and footprint 80 give 240.
            mAnimShadow.setX(keyView.getX() - (mAnimShadow.getWidth() - keyView.getViewWidth()) / 2.0F);
            mAnimShadow.setY(keyView.getY() - (mAnimShadow.getHeight() - keyView.getViewHeight()) / 2.0F);
        }
        owner.drawShadowLines();
    }

}
