/*
 * Tracks one game's rounds and bids as plain state. The card count starts at startingCards and
 * falls by one to 1. The 1-card round then repeats a mode-dependent number of times before the
 * count climbs back, while the starting seat moves on by one each round. Each round's bids sit in
 * toBeAdded by player index; playerInTurnSuccess or playerInTurnPlump turns them into result
 * strings, and changeRound appends them as a table row led by the card count. Every mode-taking
 * method must get the same mode value, since both the round schedule and the round total depend on
 * it.
 */
package velbetor.plumpscores;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PlumpGame {
    static final int TRADITIONAL_MODE = 1;
    static final int ALT_TRADITIONAL_MODE = 2;
    static final int PAMPAS_MODE = 3;

    private List<String> players;
    private int startingCards;
    private int currentCardAmount;
    private int currentTotal;
    private int round = 1;
    /**
     * Counts the 1-card rounds played beyond the first; once it reaches the mode's limit,
     * changeRound stops repeating 1 and starts climbing.
     */
    private int oneRounds = 0;

    private int playerInTurnIndex = 0;
    private int playerToStartRound = 0;
    /**
     * One entry per player index, null until that player has bid; a fresh array replaces it
     * whenever a round changes or is undone.
     */
    private String[] toBeAdded;
    /**
     * Toggled by callers; undoRound reads it to decide whether to step back a whole round or only
     * clear the current one.
     */
    private boolean biddingDone = false;

    /**
     * Finished rounds, each row being the card count followed by one entry per player.
     */
    private List<List<String>> tableRows;

    private PlumpGame() {
    }

    PlumpGame(List<String> players, int startingCards) {
        this.players = players;
        this.startingCards = startingCards;
        this.currentCardAmount = startingCards;
        this.toBeAdded = new String[players.size()];
        tableRows = new ArrayList<>();
    }

    boolean gameIsDone(int mode) {
        // round is incremented by the last changeRound, so the game is done once round passes the
        // total, e.g. round 7 of 6.
        return round > getRoundsTotal(mode);
    }

    void changeRound(int mode) {
        List<String> toTable = new ArrayList<>();
        toTable.add(String.valueOf(currentCardAmount));
        toTable.addAll(Arrays.asList(toBeAdded));

        tableRows.add(toTable);

        // Traditional and Pampas allow one extra 1-card round, so 1 is dealt twice;
        // ALT_TRADITIONAL allows one fewer extra round than the player count.
        int oneRoundsTotal = 1;
        if (mode == ALT_TRADITIONAL_MODE) {
            oneRoundsTotal = players.size() - 1;
        }

        // Example with 3 starting cards in traditional mode: the last branch takes 3 to 2 to 1.
        // Then 1 stays while oneRounds goes from 0 to 1, and the middle branch climbs 1 to 2 to 3.
        // That gives 3,2,1,1,2,3, matching getRoundsTotal's 6.
        if (currentCardAmount == 1 && oneRounds < oneRoundsTotal) {
            oneRounds++;
        } else if (currentCardAmount >= 1 && oneRounds == oneRoundsTotal) {
            currentCardAmount++;
        } else {
            currentCardAmount--;
        }

        round++;

        // Wraps the starter index back to 0 after the last player.
        if (playerToStartRound + 1 == players.size()) {
            playerToStartRound = 0;
        } else {
            playerToStartRound++;
        }

        // The new round's bidding starts with its starter, with empty bids and a zero total.
        playerInTurnIndex = playerToStartRound;
        toBeAdded = new String[players.size()];
        currentTotal = 0;
    }

    void undoRound() {
        if (round != 1) {
            // During bidding a whole round is stepped back; once bidding is done, round stays the
            // same and only the current round's entries are cleared below.
            if (!biddingDone) {
                // Reverses changeRound's three cases: a repeated 1 lowers oneRounds, the climbing
                // phase lowers the count, and the falling phase raises it. With 3 cards in
                // traditional mode, round 5 (2 cards, oneRounds 1) goes back to 1 card, and round
                // 3 (1 card, oneRounds 0) goes back to 2.
                if (currentCardAmount == 1 && oneRounds > 0) {
                    oneRounds--;
                } else if (currentCardAmount > 1 && oneRounds > 0){
                    currentCardAmount--;
                } else {
                    currentCardAmount++;
                }

                round--;

                // Moves the starter back one seat, wrapping from 0 to the last index.
                if (playerToStartRound == 0) {
                    playerToStartRound = players.size() - 1;
                } else {
                    playerToStartRound--;
                }
            }

            playerInTurnIndex = playerToStartRound;
        }

        // Clears the current round's bids and total in every case, including round 1.
        toBeAdded = new String[players.size()];
        currentTotal = 0;
        biddingDone = false;

        // Only the row of a round that was stepped back is removed; rows of finished rounds
        // before the current one stay.
        if (tableRows.size() >= round) {
            // Example: an undo during bidding in round 4 steps round back to 3 while three rows
            // exist, so 3 >= 3 removes round 3's row. With bidding done, round stays 4 and 3 < 4
            // removes nothing.
            tableRows.remove(tableRows.size() - 1);
        }
    }

    //Return false when user is at the starting player again
    boolean changePlayerInTurn() {
        // Moves to the next seat, wrapping from the last index to 0.
        if (playerInTurnIndex + 1 < players.size()) {
            playerInTurnIndex++;
        } else {
            playerInTurnIndex = 0;
        }

        return playerInTurnIndex != playerToStartRound;
    }

    boolean addToTotal(int bidToAdd) {
        // The last bidder is the seat just before the starter, counted cyclically, so with starter
        // 0 it is the last index.
        if (playerInTurnIndex == (playerToStartRound - 1) ||
                (playerInTurnIndex == (players.size() - 1) && playerToStartRound == 0)) {
            // The last bidder may not bring the total to exactly the card count, except in a
            // 1-card round. Example: with 3 cards and 2 bid so far, a bid of 1 returns false and
            // nothing is recorded.
            if (currentTotal + bidToAdd == currentCardAmount &&
                    currentCardAmount != 1) {
                return false;
            }
        }

        currentTotal += bidToAdd;

        addToPlayerInTurn(bidToAdd);

        return true;
    }

    private void addToPlayerInTurn(int amountToAdd) {
        toBeAdded[playerInTurnIndex] = String.valueOf(amountToAdd);
    }

    void playerInTurnSuccess(int mode) {
        final String doesntPlump = "0";
        String playerInTurnBid = toBeAdded[playerInTurnIndex];

        // Alt traditional turns a bid of 0 into "1"; the traditional modes otherwise prefix "1",
        // so "3" becomes "13". Any other mode adds one to the number, so "3" becomes "4". Each
        // branch reads the bid addToTotal stored for this seat.
        if (mode == ALT_TRADITIONAL_MODE && playerInTurnBid.equals(doesntPlump)) {
            toBeAdded[playerInTurnIndex] = "1";
        } else if (mode == TRADITIONAL_MODE || mode == ALT_TRADITIONAL_MODE) {
            toBeAdded[playerInTurnIndex] = "1"+toBeAdded[playerInTurnIndex];
        } else {
            toBeAdded[playerInTurnIndex] = String.valueOf(Integer.parseInt(playerInTurnBid) + 1);
        }
    }

    void playerInTurnPlump() {
        // "*" replaces the bid to mark a missed bid.
        toBeAdded[playerInTurnIndex] = "*";
    }

    String cantBid() {
        // Uses the same last-bidder test as addToTotal.
        if (playerInTurnIndex == (playerToStartRound-1) ||
                (playerInTurnIndex == (players.size() - 1) && playerToStartRound == 0)) {

            if (currentCardAmount != 1) {
                // Example: with 4 cards and 3 bid, the forbidden bid is "1". With 5 already bid
                // the difference is -1, so null is returned, as it also is for other seats and for
                // 1-card rounds.
                int notAllowedBid = currentCardAmount - currentTotal;
                if (notAllowedBid >= 0) {
                    return String.valueOf(notAllowedBid);
                }
            }
        }
        return null;
    }

    void toggleBidding() {
        biddingDone = !biddingDone;
    }

    boolean isBiddingDone() {
        return biddingDone;
    }

    String getPlayerInTurn() {
        return players.get(playerInTurnIndex);
    }

    String getPlayerInTurnBid() {
        return toBeAdded[playerInTurnIndex];
    }

    List<String> getToBeAddedList() {
        // Returns a copy, so changes to the list do not reach the game's array.
        return new ArrayList<>(Arrays.asList(toBeAdded));
    }

    int getRound() {
        return round;
    }

    int getRoundsTotal(int mode) {
        // Example: 3 starting cards and 4 players give 6 + 2 = 8 rounds, 3,2,1,1,1,1,2,3, matching
        // changeRound's repeated 1s.
        if (mode == ALT_TRADITIONAL_MODE) {
            return startingCards * 2 + (players.size() - 2);
        }

        return startingCards * 2;
    }

    private String[] getToBeAdded() {
        return toBeAdded;
    }

    private int getPlayerInTurnIndex() {
        return playerInTurnIndex;
    }

    private List<String> getPlayers() {
        return players;
    }

    private int getStartingCards() {
        return startingCards;
    }

    private int getCurrentCardAmount() {
        return currentCardAmount;
    }

    private int getCurrentTotal() {
        return currentTotal;
    }

    private int getPlayerToStartRound() {
        return playerToStartRound;
    }

    private int getOneRounds() {
        return oneRounds;
    }

    private List<List<String>> getTableRows() {
        return tableRows;
    }

    private void setPlayers(List<String> players) {
        this.players = players;
    }

    private void setStartingCards(int startingCards) {
        this.startingCards = startingCards;
    }

    private void setCurrentCardAmount(int currentCardAmount) {
        this.currentCardAmount = currentCardAmount;
    }

    private void setCurrentTotal(int currentTotal) {
        this.currentTotal = currentTotal;
    }

    private void setRound(int round) {
        this.round = round;
    }

    private void setPlayerInTurnIndex(int playerInTurnIndex) {
        this.playerInTurnIndex = playerInTurnIndex;
    }

    private void setPlayerToStartRound(int playerToStartRound) {
        this.playerToStartRound = playerToStartRound;
    }

    private void setToBeAdded(String[] toBeAdded) {
        this.toBeAdded = toBeAdded;
    }

    private void setBiddingDone(boolean biddingDone) {
        this.biddingDone = biddingDone;
    }

    private void setOneRounds(int oneRounds) {
        this.oneRounds = oneRounds;
    }

    private void setTableRows(List<List<String>> tableRows) {
        this.tableRows = tableRows;
    }
}
