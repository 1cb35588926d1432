/*
 * Builds MainActivity under Robolectric and prints its title, the three button labels, the
 * feedback line and every table row to standard output, asserting nothing. row is shared with
 * MainActivityTest, which compares table rows against these joined strings.
 */
package velbetor.plumpscores;

import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the opened screen shows:
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Title: " + activity.getTitle());
        for (int id : new int[] {R.id.newGame, R.id.fill, R.id.undo}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
        System.out.println("Feedback: " + ((TextView) activity.findViewById(R.id.feedbackText)).getText());
        TableLayout table = activity.findViewById(R.id.theTable);
        System.out.println("Table rows: " + table.getChildCount());
        for (int r = 0; r < table.getChildCount(); r++) {
            System.out.println(row(table, r));
        }
    }

    /** The cells of a table row joined with " | ", as in "2 | 11 | 10". */
    static String row(TableLayout table, int index) {
        // Each child must be a TableRow holding TextViews, or the casts throw ClassCastException.
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder line = new StringBuilder();
        for (int c = 0; c < row.getChildCount(); c++) {
            // Only the first cell gets no separator, so a header starting with an empty cell reads
            // " | Ann | Bob", and a one-cell row is just its text, such as "Sum" or a card count.
            line.append(c == 0 ? "" : " | ").append(((TextView) row.getChildAt(c)).getText());
        }
        return line.toString();
    }
}
