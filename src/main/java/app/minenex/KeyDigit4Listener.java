/*
 * Keypad click handler that adds the character 4 to the end of the bound EditText's text.
 */
package app.minenex;

import android.view.View;
import android.widget.EditText;

public final class KeyDigit4Listener
  implements View.OnClickListener
{
  public final EditText text;
  
  public KeyDigit4Listener(EditText text)
  {
    this.text = text;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Append the digit to the current input
    text.setText(text.getText() + "4");
  }
}
