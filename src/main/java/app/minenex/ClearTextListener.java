/*
 * Clears the title field of the owning SaveConfigView whenever the view this listener is attached
 * to is clicked.
 */
package app.minenex;

import android.view.View;

// 清理文本按钮事件
public final class ClearTextListener implements View.OnClickListener {

    public final SaveConfigView owner;

    public ClearTextListener(SaveConfigView saveConfigView) {
        this.owner = saveConfigView;
    }

    @Override
    public final void onClick(View view) {
        owner.titleEdit.setText("");
    }

}
