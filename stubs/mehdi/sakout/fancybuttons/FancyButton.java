// Replacement for the FancyButton library, which no registry here serves: a plain button that
// layouts name by this class.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
