/*
 * Click listener that asks the GameHandler it was built with to remove the previous row.
 */
package velbetor.plumpscores;

import android.view.View;

public class UndoListener implements View.OnClickListener {
    private final GameHandler handler;

    public UndoListener(GameHandler handler) {
        this.handler = handler;
    }

    public void onClick(View view) {
            handler.removePrevRow();
    }
}
