/*
 * Drives MainActivity under Robolectric by pressing its buttons and menu items and answering each
 * alert dialog in the order the app opens them, then checks the score table, button labels,
 * feedback line and toasts. Button presses go through click and dialog replies through answer, and
 * both idle the main looper so the next dialog or table update exists before the following step.
 * answer always acts on the newest dialog, so a sequence of answer calls must match the app's
 * dialog order exactly. Rows are read through Start.row as their cells joined by " | ".
 */
package velbetor.plumpscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives MainActivity as a user does: buttons, the options menu and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * OK confirms a dialog; PLUMP, the neutral button, closes the name list in the player dialogs
     * and marks a missed bid in the outcome dialogs, where a miss shows as "*".
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    private static final int PLUMP = AlertDialog.BUTTON_NEUTRAL;

    /**
     * launch() replaces both fields, so a second call inside a test points them at a fresh
     * activity that reads the same stored preferences.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows runs whatever it posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void startShowsTheScoreScreenAndTheStoredMode() {
        // With no game yet the table has no rows, the feedback line is empty and the traditional
        // mode item is checked.
        assertEquals("new game", text(R.id.newGame));
        assertEquals("fill", text(R.id.fill));
        assertEquals("undo", text(R.id.undo));
        assertEquals("", text(R.id.feedbackText));
        assertEquals(0, table().getChildCount());
        assertTrue(menu().findItem(R.id.traditionalMode).isChecked());
    }

    @Test
    public void newGameAsksForPlayersAndCards() {
        click(R.id.newGame);
        // PLUMP after a single name would close the list with one player, so it is refused with a
        // toast.
        answer("Ann", PLUMP);
        assertEquals("A game needs at least two players", ShadowToast.getTextOfLatestToast());

        click(R.id.newGame);
        answer("Ann", OK);
        // An empty name confirmed with OK adds no player, as the header holding only Ann and Bob
        // shows.
        answer("", OK);
        answer("Bob", PLUMP);
        assertEquals("10", field().getText().toString());
        // 27 cards each for 2 players needs 54, more than the 52-card deck, so the count is
        // refused; the empty answer that follows leaves the field showing 10 again.
        answer("27", OK);
        assertEquals("A deck of 52 cards is too small for that many",
                ShadowToast.getTextOfLatestToast());
        answer("", OK);
        assertEquals("10", field().getText().toString());
        answer("2", OK);

        // On 2 cards the 2 players get rounds of 2, 1, 1 and 2 cards, so the table holds the
        // header, four round rows and the Sum row; a round row shows only its card count until
        // bids are made.
        assertEquals(6, table().getChildCount());
        assertEquals(" | Ann | Bob", row(0));
        assertEquals("2", row(1));
        assertEquals("1", row(2));
        assertEquals("1", row(3));
        assertEquals("2", row(4));
        assertEquals("Sum", row(5));
        assertEquals("Ann starts", text(R.id.feedbackText));

        // Once a game exists, New game asks for confirmation first, and the negative button keeps
        // the current game.
        click(R.id.newGame);
        assertEquals("Start a new game?", shadowOf(dialog()).getTitle());
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(" | Ann | Bob", row(0));
    }

    @Test
    public void biddingRefusesTheForbiddenAndEmptyBids() {
        // Three players on 2 cards; Ann starts, and the bids below are answered in turn order.
        newGame(2, "Ann", "Bob", "Cy");
        click(R.id.fill);
        answer("1", OK);
        assertEquals("Bids so far: A: 1. ", message());
        answer("", OK);
        assertEquals("Enter a bid", ShadowToast.getTextOfLatestToast());
        answer("0", OK);
        // After 1 and 0, a bid of 1 from the last bidder, Cy, would make the bids total the 2
        // cards, so the message names it and the attempt is refused with a toast.
        assertEquals("Bids so far: A: 1, B: 0. The last bidder may not bid 1", message());
        answer("1", OK);
        assertEquals("As the last bidder you may not bid 1!", ShadowToast.getTextOfLatestToast());
        answer("0", OK);

        // The round row now lists each bid after the card count, and fill has become finish, which
        // opens the outcome dialogs.
        assertEquals("2 | 1 | 0 | 0", row(1));
        assertEquals("finish", text(R.id.fill));
    }

    @Test
    public void outcomeScoresTheRoundsAndNamesTheWinner() {
        click(R.id.fill);
        assertEquals("No game is in progress", ShadowToast.getTextOfLatestToast());

        newGame(1, "Ann", "Bob");
        // Two 1-card rounds: Ann bids 1 and meets it for 10 + 1 = 11, while Bob, answered with
        // PLUMP, gets "*" and adds nothing to his sum.
        round(new String[] {"1", "0"}, OK, PLUMP);
        assertEquals("1 | 11 | *", row(1));
        assertEquals("Sum | 11 | 0", row(3));
        // The start moves to the next player each round, so Bob starts round 2 and bids first
        // there.
        assertEquals("Bob starts", text(R.id.feedbackText));
        assertEquals("fill", text(R.id.fill));

        // Bob bids 0 and Ann 1; both meet their bids for 10 and 11, making the sums 22 to 10, so
        // Ann wins once the last round is scored.
        round(new String[] {"0", "1"}, OK, OK);
        assertEquals("1 | 11 | 10", row(2));
        assertEquals("Sum | 22 | 10", row(3));
        assertEquals("Ann won!", text(R.id.feedbackText));

        // With every round scored, fill is refused with a toast.
        click(R.id.fill);
        assertEquals("The game is over", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoTakesBackTheRoundOrTheBidsAndKeepsTheMode() {
        newGame(2, "Ann", "Bob");
        round(new String[] {"1", "0"}, OK, OK);
        assertEquals("2 | 11 | 10", row(1));

        // Undo after a scored round removes its scores and returns it to the unbid state with the
        // same starting player.
        click(R.id.undo);
        assertEquals("2", row(1));
        assertEquals("Sum | 0 | 0", row(5));
        assertEquals("Ann starts", text(R.id.feedbackText));

        round(new String[] {"1", "0"}, OK, OK);
        assertEquals("2 | 11 | 10", row(1));
        assertEquals("Sum | 11 | 10", row(5));

        // Round 2 opens with Bob; undo after both bids but before any outcome clears only these
        // bids, turns finish back into fill and keeps round 1's scores.
        click(R.id.fill);
        answer("0", OK);
        answer("0", OK);
        click(R.id.undo);
        assertEquals("1", row(2));
        assertEquals("fill", text(R.id.fill));
        assertEquals("Bob starts", text(R.id.feedbackText));

        // Both meet a bid of 0 for 10 each, taking the sums from 11 and 10 to 21 and 20.
        round(new String[] {"0", "0"}, OK, OK);
        assertEquals("1 | 10 | 10", row(2));
        assertEquals("Sum | 21 | 20", row(5));
        assertTrue(menu().findItem(R.id.traditionalMode).isChecked());
    }

    @Test
    public void modeAppliesAtOnceOrAtTheNextNewGame() {
        // With no game running the chosen mode takes effect at once and is written to preferences.
        menu().performIdentifierAction(R.id.pampasMode, 0);
        idle();
        assertEquals("Pampas mode is active", ShadowToast.getTextOfLatestToast());
        assertTrue(menu().findItem(R.id.pampasMode).isChecked());
        assertEquals(PlumpGame.PAMPAS_MODE, activity.getSharedPreferences("PlumpPrefs", 0).getInt("mode", 0));

        newGame(1, "Casimir", "Bob");
        assertEquals("The king is back.", ShadowToast.getTextOfLatestToast());
        // During a game a mode change is only queued: the check stays on pampas and this game goes
        // on scoring in pampas.
        menu().performIdentifierAction(R.id.altTradtionalMode, 0);
        idle();
        assertEquals("The new mode applies from the next new game", ShadowToast.getTextOfLatestToast());
        assertTrue(menu().findItem(R.id.pampasMode).isChecked());
        // In pampas a met bid scores bid + 1, so Ann's 1 gives 2 and Bob's 0 gives 1.
        round(new String[] {"1", "0"}, OK, OK);
        assertEquals("1 | 2 | 1", row(1));

        click(R.id.newGame);
        // Confirming the new game brings the queued alternative traditional mode into force and
        // moves the check mark to it.
        answer(null, OK);
        assertEquals("Alternative traditional mode is active", ShadowToast.getTextOfLatestToast());
        assertTrue(menu().findItem(R.id.altTradtionalMode).isChecked());
        // The confirmation has already opened the player dialogs, so only their answers follow,
        // without another click.
        newGameDialogs(2, "Ann", "Bob", "Cy");
        // Alternative traditional for 3 players on 2 cards deals 2, 1, 1, 1 and 2 cards: five
        // round rows plus header and Sum.
        assertEquals(7, table().getChildCount());
        assertEquals("1", row(4));
        // In alternative traditional a met 0 scores 1 and a met 1 scores 11.
        round(new String[] {"0", "1", "0"}, OK, OK, OK);
        assertEquals("2 | 1 | 11 | 1", row(1));

        // A fresh activity reads the stored mode, so the alternative traditional check survives
        // the relaunch.
        launch();
        assertTrue(menu().findItem(R.id.altTradtionalMode).isChecked());
    }

    @Test
    public void aSavedGameIsRestoredAndGoesOn() {
        newGame(2, "Ann", "Bob");
        round(new String[] {"1", "0"}, OK, OK);
        // Round 2 is left with bids but no outcomes; Bob's 0 and Ann's 1 may total the single card
        // because a one-card round has no forbidden bid.
        click(R.id.fill);
        answer("0", OK);
        answer("1", OK);
        controller.saveInstanceState(new Bundle());

        // The relaunched activity is built without the saved bundle, yet shows the half-played
        // round.
        launch();
        assertEquals(" | Ann | Bob", row(0));
        assertEquals("2 | 11 | 10", row(1));
        assertEquals("1 | 1 | 0", row(2));
        assertEquals("Sum | 11 | 10", row(5));
        assertEquals("finish", text(R.id.fill));
        assertEquals("Bob starts", text(R.id.feedbackText));

        // finish opens the outcome dialogs starting with the round's first bidder, Bob.
        click(R.id.fill);
        assertEquals("How did it go for Bob this round (bid: 0)?", shadowOf(dialog()).getTitle());
        answer(null, OK);
        answer(null, PLUMP);
        // Ann's missed bid shows as "*" and leaves her sum at 11, while Bob's met 0 adds 10.
        assertEquals("1 | * | 10", row(2));
        assertEquals("Sum | 11 | 20", row(5));
        assertEquals("fill", text(R.id.fill));

        // The game also outlasts a full pause, stop and destroy before the next launch.
        controller.pause().stop().destroy();
        launch();
        assertEquals("1 | * | 10", row(2));
        assertEquals("Sum | 11 | 20", row(5));
    }

    @Test
    public void helpShowsTheRules() {
        // Menu items are run directly on the toolbar menu, then the looper is idled so the dialog
        // they open exists.
        menu().performIdentifierAction(R.id.helpBtn, 0);
        idle();
        assertEquals("Help", shadowOf(dialog()).getTitle());
        assertTrue(message().contains("the last bidder may not make that one bid"));
    }

    @Test
    public void aboutShowsTheAboutText() {
        menu().performIdentifierAction(R.id.aboutBtn, 0);
        idle();
        assertEquals("About", shadowOf(dialog()).getTitle());
        assertEquals(activity.getString(R.string.aboutTxt), message());
    }

    @Test
    public void buyCoffeeOpensTheCoffeePage() {
        // The item starts a view intent, which Robolectric records on the shadow activity rather
        // than opening anything.
        menu().performIdentifierAction(R.id.buyCoffee, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.buymeacoffee.com/example", intent.getDataString());
    }

    private void newGame(int cards, String... names) {
        click(R.id.newGame);
        newGameDialogs(cards, names);
    }

    private void newGameDialogs(int cards, String... names) {
        for (int i = 0; i < names.length; i++) {
            // Every name but the last is confirmed with OK and the last with PLUMP to close the
            // list, then the card count is entered.
            answer(names[i], i < names.length - 1 ? OK : PLUMP);
        }
        answer(String.valueOf(cards), OK);
    }

    /** Bids in turn, then gives each player's outcome in turn. */
    private void round(String[] bids, int... outcomes) {
        // The first fill opens one bid dialog per player in turn order from the round's starter;
        // the second, now labelled finish, opens the outcome dialogs in the same order, where OK
        // means the bid was met and PLUMP that it was missed.
        click(R.id.fill);
        for (String bid : bids) {
            answer(bid, OK);
        }
        click(R.id.fill);
        for (int outcome : outcomes) {
            answer(null, outcome);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void answer(String text, int button) {
        // Pass null for dialogs without a text field, since field() casts the dialog's view to
        // EditText.
        if (text != null) {
            field().setText(text);
        }
        dialog().getButton(button).performClick();
        // Idling after the click lets the app open its next dialog, so the following answer finds
        // it as the latest.
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field() {
        return (EditText) shadowOf(dialog()).getView();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu menu() {
        // The options menu lives on the toolbar found under the appcompat action_bar id.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private TableLayout table() {
        return activity.findViewById(R.id.theTable);
    }

    private String row(int index) {
        return Start.row(table(), index);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
