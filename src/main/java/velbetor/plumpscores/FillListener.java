/*
 * Forwards every click to the game handler, which then prompts for bids or outcomes, or shows a
 * toast.
 */
package velbetor.plumpscores;

import android.view.View;

public class FillListener implements View.OnClickListener {

	private final GameHandler handler;

	public FillListener(GameHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.continueGame();
	}

}
