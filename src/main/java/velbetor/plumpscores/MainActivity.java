/*
 * Runs the score screen and owns the GameHandler that its buttons act on. onCreate builds a
 * handler with the mode stored under "mode" in the "PlumpPrefs" preferences. If this activity's
 * own preferences hold a saved game, a handler rebuilt from them replaces it, and only then is the
 * handler given to the three button listeners. saveGame writes the handler as flexjson JSON, plus
 * its table data as a separate string, on every pause and instance-state save. The options menu
 * shows help and about dialogs, opens a web page, or switches mode; a mode switch is deferred
 * while a game is in progress.
 */
package velbetor.plumpscores;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * restorePrevGame replaces this object wholesale; each listener gets whichever object this
     * field holds when onCreate builds it.
     */
    private GameHandler gameHandler;
    /**
     * Set in onCreateOptionsMenu and null before then; setSelectedModeInMenu dereferences all
     * three.
     */
    private MenuItem traditionalItem;
    private MenuItem altTraditionalItem;
    private MenuItem pampasItem;
    private static final String PLUMP_SAVE_GAME_KEY = "PLUMP_SAVED_GAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gameHandler = new GameHandler(this);
        // Only this fresh handler gets the stored mode; a handler restored on the next line
        // replaces it and keeps whatever state its JSON carries.
        gameHandler.setMode(getMode());
        // Must run before the listeners are created, because each listener keeps the handler it is
        // given and would otherwise act on the discarded fresh one.
        restorePrevGame();

        Button newGameBtn = findViewById(R.id.newGame);
        newGameBtn.setOnClickListener(new NewGameListener(gameHandler));
        Button fillBtn = findViewById(R.id.fill);
        fillBtn.setOnClickListener(new FillListener(gameHandler));
        Button undoBtn = findViewById(R.id.undo);
        undoBtn.setOnClickListener(new UndoListener(gameHandler));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);
        traditionalItem = menu.findItem(R.id.traditionalMode);
        altTraditionalItem = menu.findItem(R.id.altTradtionalMode);
        pampasItem = menu.findItem(R.id.pampasMode);
        // Checks the item for the mode read again from "PlumpPrefs".
        setSelectedModeInMenu(getMode());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true to consume the click; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.helpBtn:
                showHelpPopup();
                return true;
            case R.id.traditionalMode:
                switchMode(PlumpGame.TRADITIONAL_MODE);
                return true;
            case R.id.altTradtionalMode:
                switchMode(PlumpGame.ALT_TRADITIONAL_MODE);
                return true;
            case R.id.pampasMode:
                switchMode(PlumpGame.PAMPAS_MODE);
                return true;
            case R.id.aboutBtn:
                showAboutPopup();
                return true;
            case R.id.buyCoffee:
                buyCoffee();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveGame();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Leaving with the back button finishes the activity without onSaveInstanceState, so the
        // game is also saved here.
        saveGame();
        super.onPause();
    }

    private void saveGame() {
        System.out.println("DEBUG: SAVE GAME RUN");

        JSONSerializer jsonSerializer = new JSONSerializer();
        // This is the same activity preferences file that restorePrevGame reads.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

        // context and table are reattached in restorePrevGame, and tableData is stored separately
        // below; message and winner are not saved at all. deepSerialize also walks nested
        // collections and objects.
        String gameHandlerJson = jsonSerializer
                .exclude("context", "message", "table", "winner", "tableData")
                .deepSerialize(gameHandler);
        System.out.println("JSON" + gameHandlerJson);
        // Stored under its own key in the same file; restorePrevGame parses it with
        // stringToListList, which reads rows joined by ";" and cells joined by ",".
        String tableDataJson = gameHandler.getTableData();
        System.out.println("Tabeldata: " + tableDataJson);

        editor.putString(PLUMP_SAVE_GAME_KEY, gameHandlerJson);
        editor.putString("tableData", tableDataJson);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the pause is not blocked.
        editor.apply();
    }

    private void restorePrevGame () {
        System.out.println("DEBUG: RESTORE GAME RUN");

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // A null result means no game has been saved yet, and the fresh handler from onCreate is
        // kept.
        String gameHandlerString = prefs.getString(PLUMP_SAVE_GAME_KEY, null);
        String tableDataString = prefs.getString("tableData", null);
        System.out.println(gameHandlerString);

        if (gameHandlerString != null) {
            JSONDeserializer<GameHandler> jsonDeserializer = new JSONDeserializer<>();
            // With no target class given, flexjson rebuilds the object from the class name it
            // stored in the JSON.
            GameHandler restoredGame =
                    jsonDeserializer.deserialize(gameHandlerString);

            // The view and context were excluded when saving, so they must be attached again
            // before the handler is used.
            restoredGame.setTable(findViewById(R.id.theTable));
            restoredGame.setContext(this);

            if (tableDataString != null) {
                restoredGame.setTableData(stringToListList(tableDataString));
            }

            gameHandler = restoredGame;
        }
    }

    public void switchMode(int mode) {
        // A different mode during a game in progress is only queued with setNextMode. Otherwise,
        // including when the active mode is picked again, it takes effect now, is shown in a toast
        // and is stored.
        if (gameHandler.getMode() != mode && gameHandler.isGameInProgress()) {
            gameHandler.setNextMode(mode);
            Toast.makeText(this, R.string.modeWillChange, Toast.LENGTH_LONG).show();
        } else {
            SharedPreferences.Editor editor =
                    getSharedPreferences("PlumpPrefs", MODE_PRIVATE).edit();

            int bannerStringId;
            // The default covers PAMPAS_MODE and any other value.
            switch (mode) {
                case PlumpGame.TRADITIONAL_MODE:
                    bannerStringId = R.string.traditionalModeActive;
                    break;
                case PlumpGame.ALT_TRADITIONAL_MODE:
                    bannerStringId = R.string.altTraditionalModeActive;
                    break;
                default:
                    bannerStringId = R.string.pampasModeActive;
                    break;
            }

            Toast.makeText(this, getResources().getString(bannerStringId),
                    Toast.LENGTH_SHORT).show();

            // This needs the menu item fields, so this branch relies on onCreateOptionsMenu having
            // already run.
            setSelectedModeInMenu(mode);
            gameHandler.setMode(mode);
            // Stored in "PlumpPrefs", apart from the saved game, so onCreate reads it even when no
            // game was saved.
            editor.putInt("mode", mode);
            editor.apply();
        }
    }

    private int getMode() {
        SharedPreferences prefs = getSharedPreferences("PlumpPrefs", MODE_PRIVATE);
        // Falls back to TRADITIONAL_MODE when nothing has been stored.
        return prefs.getInt("mode", PlumpGame.TRADITIONAL_MODE);
    }

    private void setSelectedModeInMenu(int mode) {
        // A value matching none of the three constants checks no item.
        switch (mode) {
            case PlumpGame.TRADITIONAL_MODE:
                traditionalItem.setChecked(true);
                break;
            case PlumpGame.ALT_TRADITIONAL_MODE:
                altTraditionalItem.setChecked(true);
                break;
            case PlumpGame.PAMPAS_MODE:
                pampasItem.setChecked(true);
                break;
        }
    }


    private void showHelpPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.helpBtn);
        // The help text resource holds HTML, which fromHtml turns into styled text for the dialog.
        builder.setMessage(fromHtml(getResources().getString(R.string.helpTxt)));
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.show();
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(final String txt) {
        // From API 24 the flag-taking overload is used, with FROM_HTML_MODE_LEGACY; earlier
        // versions fall back to the deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(txt);
    }

    private void showAboutPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aboutBtn);
        builder.setMessage(R.string.aboutTxt);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.show();
    }

    private void buyCoffee() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the fixed address in whatever app handles ACTION_VIEW for it.
        intent.setData(Uri.parse("https://www.buymeacoffee.com/example"));
        startActivity(intent);
    }

    /**
     * Parses "3,1,2;2,*,0" into [[3,1,2],[2,*,0]]. An empty string yields one row holding one
     * empty cell, and split drops trailing empty rows.
     */
    private List<List<String>> stringToListList(String tableDataString) {
        String[] rowArr = tableDataString.split(";");
        List<List<String>> retList = new ArrayList<>();

        for (String row : rowArr) {
            // Copying into an ArrayList makes each row resizable; the Arrays.asList view alone has
            // a fixed size.
            List<String> rowList = new ArrayList<>(Arrays.asList(row.split(",")));
            retList.add(rowList);
        }

        return retList;
    }
}
