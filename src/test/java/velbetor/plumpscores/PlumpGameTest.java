/*
 * Checks PlumpGame directly, without Android: the card sequence of each mode, the last bidder's
 * forbidden bid, the score of a met bid, and undo. A round is played by calling addToTotal for the
 * player in turn and changePlayerInTurn to pass on, which returns false after the last player;
 * changeRound then moves on in a given mode until gameIsDone. players names them p0, p1 and so on,
 * so the player in turn can be checked by name.
 */
package velbetor.plumpscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules that bidding, outcome and undo rest on. */
public class PlumpGameTest {

    @Test
    public void eachModeDealsItsCardSequence() {
        // With every bid 0 the forbidden bid is the round's card count and one-card rounds have
        // none, so the lists show the deals: traditional for 2 players from 3 cards runs 3, 2, 1,
        // 1, 2, 3; alternative traditional for 3 players from 2 runs 2, 1, 1, 1, 2; pampas runs 2,
        // 1, 1, 2.
        assertEquals(Arrays.asList("3", "2", null, null, "2", "3"),
                forbiddenBids(new PlumpGame(players(2), 3), PlumpGame.TRADITIONAL_MODE));
        assertEquals(Arrays.asList("2", null, null, null, "2"),
                forbiddenBids(new PlumpGame(players(3), 2), PlumpGame.ALT_TRADITIONAL_MODE));
        assertEquals(Arrays.asList("2", null, null, "2"),
                forbiddenBids(new PlumpGame(players(3), 2), PlumpGame.PAMPAS_MODE));
    }

    @Test
    public void theLastBidderMayNotMakeTheBidsAddUpExceptWithOneCard() {
        PlumpGame game = new PlumpGame(players(2), 3);
        assertNull(game.cantBid());
        // addToTotal returns whether the bid was accepted.
        assertTrue(game.addToTotal(1));
        game.changePlayerInTurn();
        assertEquals("2", game.cantBid());
        // After p0's 1, a 2 from p1 would make the bids equal the 3 cards, so it is refused and
        // not recorded; 3 is accepted, leaving just 1 and 3.
        assertFalse(game.addToTotal(2));
        assertTrue(game.addToTotal(3));
        assertEquals(Arrays.asList("1", "3"), game.getToBeAddedList());

        // Round 2 starts with player 1, so player 0 bids last; 4 bids on 2 cards leave no
        // forbidden bid.
        game.changeRound(PlumpGame.TRADITIONAL_MODE);
        assertTrue(game.addToTotal(4));
        game.changePlayerInTurn();
        assertNull(game.cantBid());

        // With one card the last bidder may still make the total match the cards.
        PlumpGame oneCard = new PlumpGame(players(2), 1);
        oneCard.addToTotal(0);
        oneCard.changePlayerInTurn();
        assertNull(oneCard.cantBid());
        assertTrue(oneCard.addToTotal(1));
    }

    @Test
    public void eachModeScoresAMetBid() {
        // A met bid scores in traditional 0 to 10 and 3 to 13, in alternative traditional 0 to 1
        // and 2 to 12, in pampas 0 to 1 and 2 to 3.
        assertEquals(Arrays.asList("10", "13"), scores(PlumpGame.TRADITIONAL_MODE, 0, 3));
        assertEquals(Arrays.asList("1", "12"), scores(PlumpGame.ALT_TRADITIONAL_MODE, 0, 2));
        assertEquals(Arrays.asList("1", "3"), scores(PlumpGame.PAMPAS_MODE, 0, 2));
    }

    @Test
    public void undoStepsBackARoundOrClearsTheBids() {
        PlumpGame game = new PlumpGame(players(2), 2);
        // Three changeRound calls move from round 1 to round 4, which p1 starts.
        for (int r = 0; r < 3; r++) {
            game.changeRound(PlumpGame.TRADITIONAL_MODE);
        }
        game.addToTotal(1);
        game.changePlayerInTurn();
        game.toggleBidding();
        // Undo inside a round keeps its number but clears the bids, reopens bidding and gives the
        // turn back to the round's starter.
        game.undoRound();
        assertEquals(4, game.getRound());
        assertEquals(Arrays.asList(null, null), game.getToBeAddedList());
        assertFalse(game.isBiddingDone());
        assertEquals("p1", game.getPlayerInTurn());

        // Two more undos step back whole rounds to round 2, again started by p1, leaving rounds of
        // 1, 1 and 2 cards to play.
        game.undoRound();
        game.undoRound();
        assertEquals(2, game.getRound());
        assertEquals("p1", game.getPlayerInTurn());
        assertEquals(Arrays.asList(null, null, "2"),
                forbiddenBids(game, PlumpGame.TRADITIONAL_MODE));

        PlumpGame first = new PlumpGame(players(2), 2);
        // Round 1 has nothing before it, so undo keeps the round and its starter.
        first.undoRound();
        assertEquals(1, first.getRound());
        assertEquals("p0", first.getPlayerInTurn());
    }

    /** Plays out the game, everyone bidding 0, and lists the last bidder's forbidden bid per round. */
    private static List<String> forbiddenBids(PlumpGame game, int mode) {
        List<String> forbidden = new ArrayList<>();
        while (!game.gameIsDone(mode)) {
            String last;
            do {
                // The forbidden bid is read before the player's own 0 is added, so after the loop
                // last holds the last bidder's.
                last = game.cantBid();
                game.addToTotal(0);
            } while (game.changePlayerInTurn());
            forbidden.add(last);
            game.changeRound(mode);
        }
        // The round counter ends one past the last round played.
        assertEquals(game.getRoundsTotal(mode), game.getRound() - 1);
        return forbidden;
    }

    private static List<String> scores(int mode, int... bids) {
        // Five cards keep each tested bid clear of the last bidder's forbidden total.
        PlumpGame game = new PlumpGame(players(bids.length), 5);
        for (int bid : bids) {
            game.addToTotal(bid);
            game.playerInTurnSuccess(mode);
            game.changePlayerInTurn();
        }
        return game.getToBeAddedList();
    }

    private static List<String> players(int count) {
        List<String> players = new ArrayList<>();
        for (int p = 0; p < count; p++) {
            players.add("p" + p);
        }
        return players;
    }
}
