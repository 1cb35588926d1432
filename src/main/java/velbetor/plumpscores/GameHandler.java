package velbetor.plumpscores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one Game of Plump.
 * Keeps track of the PlumpGame and shows the layout of the Game.
 */
class GameHandler {

    private Context context;
    private TableLayout table;
    private List<String> players;
    private PlumpGame currentGame;
    private int mode;
    private int prevMode;
    private int nextMode = -1;
    private String fillButtonText;
    private String feedbackTextString;

    private GameHandler() {
    }

    GameHandler(Context context) {
        this.context = context;
        players = new ArrayList<>();
        table = ((Activity) context).findViewById(R.id.theTable);
    }

    /**
     * Starts a new Game and "resets" the Handler.
     */
    void newGame() {
        if (currentGame == null || currentGame.gameIsDone(mode)) {
            flipFillButtonText(true);
            cleanUp();
            if (nextMode != -1) {
                mode = nextMode;
                nextMode = -1;
                ((MainActivity) context).switchMode(mode);
            }
            enterPlayers();
        } else {
            AlertDialog.Builder confirm = new AlertDialog.Builder(context);
            confirm.setTitle(getString(R.string.uSure));
            confirm.setMessage(getString(R.string.uSureParagraph));
            confirm.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    flipFillButtonText(true);
                    cleanUp();
                    if (nextMode != -1) {
                        mode = nextMode;
                        nextMode = -1;
                        ((MainActivity) context).switchMode(mode);
                    }
                    enterPlayers();
                }
            });
            confirm.setNegativeButton(getString(R.string.no), null);
            confirm.show();
        }
    }

    /**
     * Continues the current Game, asking the players to bid or, once bidding is done,
     * to enter the outcome.
     */
    void continueGame() {
        if (currentGame != null) {
            if (!currentGame.gameIsDone(mode)) {
                if (currentGame.isBiddingDone()) {
                    enterOutcome();
                } else {
                    enterBets();
                }
            } else {
                showToast(getString(R.string.gameFinished),
                        Toast.LENGTH_SHORT);
            }
        } else {
            showToast(getString(R.string.notPlaying), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Updates the total and shows the winner if the game is done, otherwise the player in turn.
     */
    private void finishGame() {
        updateTotal();
        if (!currentGame.gameIsDone(mode)) {
            setPlayerToStartRoundText();
        } else {
            String winner = getWinner();
            String text = context.getResources().getString(R.string.winner, winner);
            setFeedbackText(text);
        }
    }

    /**
     * @param mode the Mode of the Game
     */
    void setMode(int mode) {
        this.prevMode = this.mode;
        this.mode = mode;
    }

    /**
     * Cleans up the Table and the Players in the Handler
     */
    private void cleanUp() {
        players = new ArrayList<>();
        table.removeAllViews();
        currentGame = null;
        setFeedbackText("");
    }


    private void flipFillButtonText(boolean toFill) {
        Button fillButton = ((MainActivity) context).findViewById(R.id.fill);
        if (!toFill) {
            if (fillButton.getText().toString().equals(getString(R.string.fill))) {
                fillButton.setText(getString(R.string.finish));
            } else {
                fillButton.setText(getString(R.string.fill));
            }
        } else {
            fillButton.setText(getString(R.string.fill));
        }
    }

    /**
     * The current score of a player.
     *
     * @param playerIndex The index of the player.
     * @return The score of the player.
     */
    private String getPlayerScore(int playerIndex) {
        // Sums the cells of rounds 1 up to the round before the current one; a "*" cell adds
        // nothing. Example: cells 3, *, 12 give 15.
        int ret = 0;
        // Row 0 is the player header, so round r sits at table row r and column playerIndex holds
        // that player, with column 0 being the round label.
        for (int r = 1; r < currentGame.getRound(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            TextView cell = (TextView) row.getChildAt(playerIndex);
            if (!cell.getText().toString().equals("*")) {
                ret = ret + Integer.parseInt(cell.getText().toString());
            }
        }
        return String.valueOf(ret);
    }

    /**
     * @return the message to show on the enterBets Popup.
     */
    private String getMessage() {
        // The list is indexed like players, with null for a player who has not bid yet; the
        // running index keeps each bid paired with its player's initial.
        List<String> bids = currentGame.getToBeAddedList();
        StringBuilder message = new StringBuilder();
        int numberOfBids = 0;
        int indexOfPlayerWhoBidded = -1;

        for (String bid : bids) {
            indexOfPlayerWhoBidded++;

            // The separator goes only between bids, so leading or trailing nulls never produce a
            // stray ", ".
            if (numberOfBids != 0 && bid != null) {
                message.append(", ");
            }

            if (bid != null) {
                // Only the first character of the name is shown; names are never empty because
                // addPlayer drops empty input.
                message.append(players.get(indexOfPlayerWhoBidded).charAt(0)).append(": ").append(bid);
                numberOfBids++;
            }

        }

        // The heading and the closing ". " are added only when at least one bid was listed; an
        // empty result makes enterBets show no message at all.
        if (!message.toString().equals("")) {
            message.insert(0, getString(R.string.recentBids) + " ");
            message.append(". ");
        }

        String cannotBid = currentGame.cantBid();
        if (cannotBid != null) {
            message.append(getString(R.string.cantBid)).append(" ").append(cannotBid);
        }
        return message.toString();
    }


    private void setFocusListening(final EditText input) {

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the request until the view is attached and focused, because
                // asking for the keyboard straight from the focus callback can be ignored.
                input.post(() -> {
                    final InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                });
            }
        });

    }

    /**
     * Calculates the current Player in turns name and shows it on the Feedback Text Field.
     */
    private void setPlayerToStartRoundText() {
        String player = currentGame.getPlayerInTurn();
        String text = context.getResources().getString(R.string.inTurn, player);
        setFeedbackText(text);
    }

    /**
     * Sets the text in the feedback text field
     *
     * @param text The text
     */
    private void setFeedbackText(String text) {
        TextView feedbackText = ((Activity) context).findViewById(R.id.feedbackText);
        if (feedbackText != null) {
            feedbackText.setText(text);
        }
    }

    /**
     * Updates the Total-row in the Table
     */
    private void updateTotal() {
        // Scores are gathered for columns 1 to players.size(), skipping the round-label column.
        List<String> scores = new ArrayList<>();
        for (int p = 1; p <= players.size(); p++) {
            scores.add(getPlayerScore(p));
        }
        // The sum row comes straight after the last round row: with 2 rounds in total the header
        // is row 0, rounds are rows 1 and 2, and the sum is row 3.
        addToRow(currentGame.getRoundsTotal(mode) + 1, scores, true);
    }

    /**
     * @return the winner of the Game.
     */
    private String getWinner() {
        List<Integer> winners = new ArrayList<>();
        // Starting at 0 means a player whose total is below zero never becomes the winner; if
        // every total is negative the list stays empty and winners.get(0) throws.
        int highest = 0;
        TableRow row = ((TableRow) table.getChildAt(currentGame.getRoundsTotal(mode) + 1));
        for (int c = 1; c < row.getChildCount(); c++) {
            TextView cell = (TextView) row.getChildAt(c);
            if (cell != null) {
                int score = Integer.parseInt(cell.getText().toString());
                if (score > highest) {
                    winners.clear();
                    // Column c holds player c - 1, since column 0 is the label.
                    winners.add(c - 1);
                    highest = score;
                } else if (score == highest) {
                    winners.add(c - 1);
                }
            }
        }
        StringBuilder winner = new StringBuilder(players.get(winners.get(0)));
        for (int winnerIndex : winners) {
            // Ties are joined with " & ", and the first winner is skipped because it already
            // starts the text.
            if (winnerIndex != winners.get(0)) {
                winner.append(" & ").append(players.get(winnerIndex));
            }
        }
        return winner.toString();

    }

    /**
     * Creates a popup to enter players.
     */
    private void enterPlayers() {
        final AlertDialog.Builder d = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        setFocusListening(input);
        d.setView(input);

        d.setTitle(getString(R.string.enterPlayerName));
        d.setPositiveButton(getString(R.string.nextPlayer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addPlayer(input.getText().toString());
                // Each confirmed name reopens the dialog, so players keep being added until the
                // neutral button is pressed.
                enterPlayers();
            }
        });
        d.setNeutralButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addPlayer(input.getText().toString());
                // The name typed in the last dialog counts too; with fewer than two players the
                // dialog closes and only a toast is shown.
                if (players.size() >= 2) {
                    addPlayersToTable();
                    enterStartingCards();
                } else {
                    showToast(getString(R.string.atLeastTwo), Toast.LENGTH_SHORT);
                }
            }
        });
        d.setCancelable(false);
        d.show();
        input.requestFocus();
    }

    /**
     * Creates a popup window to enter the starting cards for the game.
     */
    private void enterStartingCards() {
        final AlertDialog.Builder d = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(10));
        d.setView(input);

        d.setTitle(getString(R.string.noCardsToStart));
        d.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number input type stops letters and minus signs but not an empty field, so
                // an empty field reopens the dialog instead of reaching parseInt.
                if (input.getText().toString().equals("")) {
                    enterStartingCards();
                    return;
                }
                int totalRounds = Integer.parseInt(input.getText().toString());
                // Every player gets this many cards in the largest round, so the deal has to fit
                // in a 52-card deck. Example: 5 players with 10 cards need 50, so this is allowed.
                if (players.size() * totalRounds <= 52) {
                    currentGame = new PlumpGame(players, totalRounds);
                    generateRounds(totalRounds);
                    setPlayerToStartRoundText();
                } else {
                    showToast(getString(R.string.noStartingCardsNotEnough), Toast.LENGTH_LONG);
                    enterStartingCards();
                }
            }
        });
        d.setCancelable(false);
        d.show();
    }

    /**
     * Creates a popup to enter the bets for each player
     */
    private void enterBets() {
        final String player = currentGame.getPlayerInTurn();
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        setFocusListening(input);
        d.setView(input);
        String message = getMessage();
        if (!message.equals("")) {
            d.setMessage(message);
        }
        d.setTitle(getString(R.string.giveBid) + " " + player);
        d.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every rejected bid reopens the dialog for the same player, since the dialog
                // itself cannot be cancelled.
                if (!input.getText().toString().equals("")) {
                    int bid = Integer.parseInt(input.getText().toString());
                    if (bid >= 0) {
                        // When this returns false the bid is refused, and the toast names the
                        // rejected value.
                        if (currentGame.addToTotal(bid)) {
                            boolean hasNext = currentGame.changePlayerInTurn();
                            if (hasNext) {
                                enterBets();
                            } else {
                                // Bidding is closed only after the last player bids, and then the
                                // bids are written into the current round's row.
                                currentGame.toggleBidding();
                                addToRow(currentGame.getRound(), currentGame.getToBeAddedList(), false);
                                flipFillButtonText(false);
                            }
                        } else {
                            showToast(getString(R.string.asLastPlayer) + " " + bid + "!", Toast.LENGTH_SHORT);
                            enterBets();
                        }
                    } else {
                        showToast(getString(R.string.bidsPositive), Toast.LENGTH_SHORT);
                        enterBets();
                    }
                } else {
                    showToast(getString(R.string.enterBidPrompt), Toast.LENGTH_SHORT);
                    enterBets();
                }
            }
        });
        d.setCancelable(false);
        d.show();
        input.requestFocus();
    }

    /**
     * Creates a popup to enter the outcome for each player
     */
    private void enterOutcome() {
        final String player = currentGame.getPlayerInTurn();
        final String bid = currentGame.getPlayerInTurnBid();
        AlertDialog.Builder d = new AlertDialog.Builder(context);
        d.setTitle(getString(R.string.howDidItGoFor) + " " + player + " " + getString(R.string.DO) + " (" + getString(R.string.bid) + ": " + bid + ")?");
        d.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentGame.playerInTurnSuccess(mode);
                boolean hasNext = currentGame.changePlayerInTurn();
                if (hasNext) {
                    enterOutcome();
                } else {
                    currentGame.toggleBidding();
                    // The round row is written before changeRound moves on, because getRound()
                    // still points at the round just played.
                    addToRow(currentGame.getRound(), currentGame.getToBeAddedList(), false);
                    // finishGame runs after the round has moved on, so getPlayerScore adds up the
                    // row that was just filled.
                    currentGame.changeRound(mode);
                    flipFillButtonText(false);
                    finishGame();
                }
            }
        });
        d.setNeutralButton(getString(R.string.didPlump), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentGame.playerInTurnPlump();
                boolean hasNext = currentGame.changePlayerInTurn();
                if (hasNext) {
                    enterOutcome();
                } else {
                    currentGame.toggleBidding();
                    addToRow(currentGame.getRound(), currentGame.getToBeAddedList(), false);
                    currentGame.changeRound(mode);
                    flipFillButtonText(false);
                    finishGame();
                }
            }
        });
        d.setCancelable(false);
        d.show();
    }

    /**
     * Generates the rows of the table from the total number of rounds.
     *
     * @param totalRounds The total number of starting rounds
     */
    private void generateRounds(int totalRounds) {
        // Rows count down from totalRounds to 2, then repeat 1, then count back up to totalRounds,
        // then add the sum row. Example: 3 cards in normal mode gives 3, 2, 1, 1, 2, 3, Sum.
        for (int r = totalRounds; r > 1; r--) {
            addNewRow(String.valueOf(r));
        }
        int rounds = 2;
        // In alternative traditional mode the one-card round is played once for each player
        // instead of twice.
        if (mode == PlumpGame.ALT_TRADITIONAL_MODE) {
            rounds = players.size();
        }
        for (int r = 0; r < rounds; r++) {
            addNewRow(String.valueOf(1));
        }
        for (int r = 2; r <= totalRounds; r++) {
            addNewRow(String.valueOf(r));
        }
        addNewRow(getString(R.string.sum));
    }

    /**
     * Adds a player to the List of Players
     *
     * @param name the players name
     */
    private void addPlayer(String name) {
        // Empty names are dropped, so pressing the button on a blank field adds nobody.
        if (!name.equals("")) {
            players.add(name);
            easterEgg(name);
        }
    }

    /**
     * Shows an easter egg toast for certain player names in Pampas mode.
     *
     * @param name the Players name
     */
    private void easterEgg(String name) {
        if (mode == PlumpGame.PAMPAS_MODE) {
            switch (name.toLowerCase()) {
                case "dorian":
                    showToast("The king is back.", Toast.LENGTH_SHORT);
                    break;
                case "quinby":
                    showToast("Lostein e en myt.", Toast.LENGTH_SHORT);
                    break;
                case "bartho":
                    showToast("KARA.", Toast.LENGTH_SHORT);
                    break;
                case "zorblat":
                    showToast("Vi tar e bakom Tora.", Toast.LENGTH_SHORT);
                    break;
                case "aurelio":
                    showToast("Tampereen ylisotajumala", Toast.LENGTH_SHORT);
                    break;
                case "ferdinand":
                    showToast("Buuuuuuuuuuuum!", Toast.LENGTH_SHORT);
                    break;
                case "velvet":
                    showToast("Hello cutie <3", Toast.LENGTH_SHORT);
                    break;
                case "casimir":
                    showToast("The king is back.", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * Creates a new Row and adds it to the table with the Strings as values
     *
     * @param content the Strings
     * @param isSum   whether it should be bold
     */
    private void addNewRow(List<String> content, boolean isSum) {
        TableRow row = new TableRow(context);
        handleRow(false, row, content, isSum);
        table.addView(row);
        // Column stretching is switched on with the first row and only checked afterwards, so
        // later rows do not set it again.
        if (!table.isStretchAllColumns()) {
            table.setStretchAllColumns(true);
        }
    }

    /**
     * Used when loading data to init a new row with loaded content.
     *
     * @param content the content to be added
     */
    private void initNewRow(List<String> content, boolean bold) {
        TableRow row = new TableRow(context);
        handleRow(true, row, content, bold);
        table.addView(row);
        if (!table.isStretchAllColumns()) {
            table.setStretchAllColumns(true);
        }

    }

    /**
     * Creates a new Row and adds it to the Table
     *
     * @param content the String
     */
    private void addNewRow(String content) {
        List<String> contentList = new ArrayList<>();
        contentList.add(content);
        addNewRow(contentList, true);
    }

    /**
     * Modifies the Row at an index in the table
     *
     * @param index   the index of the Row
     * @param content the content to add to the Row
     */
    private void addToRow(int index, List<String> content, boolean isSum) {
        TableRow row = findRow(index);
        if (row != null) {
            handleRow(false, row, content, isSum);
        }
    }

    /**
     * Adds content from Array to Row, where index = cell
     *
     * @param boldFirstCell whether the first cell should be bold
     * @param row           the Row to add to
     * @param content       the content to be added
     * @param allBold       whether all cells should be bold
     */
    private void handleRow(boolean boldFirstCell, TableRow row, List<String> content, boolean allBold) {
        // handleRow is used on rows that already have content, so it keeps the label cell and
        // replaces the rest; the label stays first and the content follows it.
        cleanRow(row);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(1, 1, 1, 1);
        int cell = 0;
        for (String c : content) {
            TextView text = new TextView(context);
            text.setText(c);
            text.setBackgroundResource(R.color.cell);
            // With boldFirstCell, the first cell of the content is bold, which is the round label
            // on rows being restored from saved data.
            if (boldFirstCell && cell == 0) {
                text.setTypeface(null, Typeface.BOLD);
            }
            if (allBold) {
                text.setTypeface(null, Typeface.BOLD);
            }
            text.setLayoutParams(params);
            row.addView(text);
            cell++;
        }
    }

    /**
     * Gets a row from the Table at a certain index
     *
     * @param index the row's index
     * @return the TableRow Object
     */
    private TableRow findRow(int index) {
        int childCount = table.getChildCount();
        // Returns null for an index beyond the table, and addToRow then changes nothing.
        if (childCount > index) {
            return (TableRow) table.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Adds the Players to the Table
     */
    private void addPlayersToTable() {
        List<String> contentList = new ArrayList<>();
        contentList.add("");
        contentList.addAll(players);
        addNewRow(contentList,true);
    }

    /**
     * Undos the previous Round
     */
    void removePrevRow() {

        if (currentGame != null) {
            currentGame.undoRound();
            // After undoRound, getRound() points at the round that was taken back, so that row is
            // cleared down to its label before the totals are worked out again.
            TableRow row = ((TableRow) table.getChildAt(currentGame.getRound()));
            cleanRow(row);
            flipFillButtonText(true);
            setPlayerToStartRoundText();
            updateTotal();
        }
    }

    /**
     * Cleans the Selected Row from all data and adds back the first cell (the text)
     *
     * @param row The row to clean.
     */
    private void cleanRow(TableRow row) {
        // Only the label cell is kept; when the row is empty nothing is added back.
        View text = row.getChildAt(0);
        row.removeAllViews();
        if (text != null) {
            row.addView(text);
        }
    }

    /**
     * Gets the Table data in a nicely formatted way
     *
     * @return A string with data from the table
     */
    String getTableData() {
        // Cells are joined with "," and rows with ";", so a player name containing either
        // character breaks the format when it is read back.
        int rows = table.getChildCount();
        StringBuilder data = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            TableRow row = ((TableRow) table.getChildAt(r));
            int cells = row.getChildCount();
            for (int c = 0; c < cells; c++) {
                TextView cell = ((TextView) row.getChildAt(c));
                data.append(cell.getText().toString());
                if (c != cells - 1) {
                    data.append(",");
                }
            }
            if (r != rows - 1) {
                data.append(";");
            }
        }
        return data.toString();
    }

    /**
     * Sets the data in the table from a list of rows
     *
     * @param data the rows to get data from
     */
    void setTableData(List<List<String>> data) {
        int iteration = 0;
        for (List<String> row : data) {
            // The first row (player names) and the last row (sum) are all bold, and the other rows
            // get only their label in bold.
            if (iteration != 0 && iteration != data.size() - 1) {
                initNewRow(row, false);
            } else {
                initNewRow(row, true);
            }
            iteration++;
        }

    }

    private void setFillButtonText(String fillButtonText) {
        this.fillButtonText = fillButtonText;
    }

    private void setFeedbackTextString(String feedbackTextString) {
        this.feedbackTextString = feedbackTextString;
    }

    private List<String> getPlayers() {
        return players;
    }

    private String getFillButtonText() {
        Button fillButton = (((MainActivity) context).findViewById(R.id.fill));
        return fillButton.getText().toString();
    }

    private String getFeedbackTextString() {
        TextView feedbackText = ((Activity) context).findViewById(R.id.feedbackText);
        return feedbackText.getText().toString();
    }

    private PlumpGame getCurrentGame() {
        return currentGame;
    }

    private int getNextMode() {
        return nextMode;
    }

    public void setNextMode(int nextMode) {
        this.nextMode = nextMode;
    }

    private int getPrevMode() {
        return prevMode;
    }

    private void setPrevMode(int prevMode) {
        this.prevMode = prevMode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isGameInProgress() {
        return currentGame != null && !currentGame.gameIsDone(mode);
    }

    void setContext(Context context) {
        this.context = context;
        // Reattaches the handler to a newly created activity and puts back the fill and feedback
        // texts; both stay null unless their private setters were called, and a null fill text
        // leaves the button empty.
        Button fillButton = (((MainActivity) context).findViewById(R.id.fill));
        fillButton.setText(fillButtonText);
        TextView feedbackText = ((Activity) context).findViewById(R.id.feedbackText);
        feedbackText.setText(feedbackTextString);
    }

    private void setPlayers(List<String> players) {
        this.players = players;
    }

    private void setCurrentGame(PlumpGame currentGame) {
        this.currentGame = currentGame;
    }

    void setTable(TableLayout table) {
        this.table = table;
    }

    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    private void showToast(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

}
