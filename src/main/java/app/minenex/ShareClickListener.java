/*
 * Click handler bound to one key code: each click passes that code, with its view, to the static
 * callSetKey2 helper of CombinationKeyPropertyView.
 */
package app.minenex;

import android.view.View;

public final class ShareClickListener implements View.OnClickListener {
    public final CombinationKeyPropertyView controller;
    public final String code;

    public ShareClickListener(CombinationKeyPropertyView view, String keyCode) {
        this.controller = view;
        this.code = keyCode;
    }

    @Override
    public final void onClick(View view) {
        CombinationKeyPropertyView.callSetKey2(this.controller, this.code);
    }
}
