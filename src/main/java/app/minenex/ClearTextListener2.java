/*
 * Click handler that clears the bound EditText by setting an empty string.
 */
package app.minenex;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener2
  implements View.OnClickListener
{
  public final EditText text;
  
  public ClearTextListener2(EditText text)
  {
    this.text = text;
  }
  
  @Override
  public final void onClick(View view)
  {
    text.setText("");
  }
}
