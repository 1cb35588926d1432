/*
 * Click listener that starts a new game on the GameHandler given at construction.
 */
package velbetor.plumpscores;

import android.view.View;

public class NewGameListener implements View.OnClickListener {
    private final GameHandler handler;

    public NewGameListener(GameHandler handler) {
        this.handler = handler;
    }

    public void onClick(View view) {
            handler.newGame();
    }
}
