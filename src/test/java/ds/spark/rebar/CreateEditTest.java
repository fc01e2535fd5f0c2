/*
 * Robolectric tests of adding and editing barcodes through CreateEdit, and of DatabaseHelper
 * itself. Each test resets MainActivity to VIEW mode with the first-launch flag off, then reaches
 * CreateEdit by acting on MainActivity and building the activity from the intent it asked to
 * start. Fields are filled and the add button clicked; results are checked through the latest
 * toast and through rows read back from the database. The counts assume each test begins with an
 * empty database.
 */
package ds.spark.rebar;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateEditTest {

    /**
     * Matches the date text CreateEdit shows: month and day without leading zeros, e.g. 3/15/2027.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("M/d/yyyy");
    private DatabaseHelper db;

    @Before
    public void notFirstLaunch() {
        // Without this, MainActivity would start the tutorial first, and getNextStartedActivity in
        // openAdd would return it instead of CreateEdit.
        new MainActivityTest().notFirstLaunch();
        // Built on the application context, so it reads the same database the screens write to.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private static CreateEdit openAdd() {
        MainActivity list = MainActivityTest.start();
        list.findViewById(R.id.add_button).performClick();
        // Robolectric only records the intent a click starts, so the test takes that intent and
        // builds CreateEdit from it, running its lifecycle through setup.
        return Robolectric.buildActivity(CreateEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(CreateEdit screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fills name and value and selects the spinner entry equal to format. If no entry matches, the
     * selection silently stays at its default.
     */
    private static void fill(CreateEdit screen, String name, String value, String format) {
        ((TextView) screen.findViewById(R.id.txtName)).setText(name);
        ((TextView) screen.findViewById(R.id.txtBarcodeValue)).setText(value);
        Spinner formats = screen.findViewById(R.id.spnBarcodeFormat);
        for (int i = 0; i < formats.getCount(); i++) {
            if (formats.getItemAtPosition(i).equals(format)) {
                formats.setSelection(i);
            }
        }
    }

    @Test
    public void addByHandSavesAKeycardAndACoupon() {
        CreateEdit screen = openAdd();
        assertEquals("", text(screen, R.id.txtName));
        // A fresh add defaults to today's date, and the date row stays hidden while the keycard
        // type is chosen.
        assertEquals(SHOWN.format(new Date()), text(screen, R.id.tvDate));
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.rlDatePicker).getVisibility());
        fill(screen, "Gym", "12345", "CODE_128");
        screen.findViewById(R.id.add).performClick();
        assertEquals("KeyCard barcode was added successfully", ShadowToast.getTextOfLatestToast());
        // A successful add also finishes the screen, returning to the list.
        assertTrue(screen.isFinishing());

        screen = openAdd();
        fill(screen, "Pizza", "4006381333931", "EAN_13");
        screen.findViewById(R.id.radio_coupons).performClick();
        screen.findViewById(R.id.add).performClick();
        assertEquals("Coupon barcode was added successfully", ShadowToast.getTextOfLatestToast());

        // A type of -1 lists both types. Gym comes first because the list is ordered by name,
        // which here matches the save order.
        List<BarcodesModel> saved = db.getAllBarcodesList(-1);
        assertEquals(2, saved.size());
        assertEquals("Gym", saved.get(0).getName());
        assertEquals("12345", saved.get(0).getBarcode_value());
        assertEquals("CODE_128", saved.get(0).getBarcode_format());
        // Type 0 is a keycard and 1 a coupon, as the two toasts above show.
        assertEquals(0, saved.get(0).getBarcode_type());
        assertEquals("EAN_13", saved.get(1).getBarcode_format());
        assertEquals(1, saved.get(1).getBarcode_type());
    }

    @Test
    public void couponShowsTheDateRowAndSavesThePickedDate() throws Exception {
        CreateEdit screen = openAdd();
        fill(screen, "Pizza", "1", "QR_CODE");
        screen.findViewById(R.id.radio_coupons).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.rlDatePicker).getVisibility());
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        // Switching to coupon moves the default date one month ahead, e.g. from 1/31 the Calendar
        // rule gives the last day of February.
        assertEquals(SHOWN.format(nextMonth.getTime()), text(screen, R.id.tvDate));

        screen.findViewById(R.id.pickDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so MARCH is 2 and shows as 3 in the text.
        dialog.updateDate(2027, Calendar.MARCH, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper, so the text is read after the date
        // callback has updated it.
        ShadowLooper.idleMainLooper();
        assertEquals("3/15/2027", text(screen, R.id.tvDate));

        screen.findViewById(R.id.add).performClick();
        // The stored date equals midnight of the picked day, so no time of day is saved with it.
        assertEquals(SHOWN.parse("3/15/2027"), db.getAllBarcodesList(1).get(0).getBarcode_exp_date());
    }

    @Test
    public void editOpensTheStoredRowAndUpdatesIt() throws Exception {
        long id = MainActivityTest.save("Pizza", "1", "QR_CODE", 1);
        BarcodesModel stored = db.getBarcode(id);
        stored.setBarcode_exp_date(SHOWN.parse("3/15/2027"));
        // save stamps the current time, so a fixed date is written first to check that edit loads
        // what is stored.
        db.updateEntry(stored);

        MainActivity list = MainActivityTest.start();
        MainActivityTest.clickEdit(list);
        ((ListView) list.findViewById(R.id.barcodes_list)).performItemClick(MainActivityTest.row(list, 0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        CreateEdit screen = Robolectric.buildActivity(CreateEdit.class, edit).setup().get();
        assertEquals("Pizza", text(screen, R.id.txtName));
        assertEquals("QR_CODE", ((Spinner) screen.findViewById(R.id.spnBarcodeFormat)).getSelectedItem());
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radio_coupons)).isChecked());
        assertEquals("3/15/2027", text(screen, R.id.tvDate));

        ((TextView) screen.findViewById(R.id.txtName)).setText("Pasta");
        screen.findViewById(R.id.add).performClick();
        assertEquals("Coupon barcode was updated successfully", ShadowToast.getTextOfLatestToast());
        // Saving an edit returns the static mode to VIEW, which later tests and screens depend on.
        assertEquals(MainActivity.AppMode.VIEW, MainActivity.strMode);
        BarcodesModel updated = db.getBarcode(id);
        assertEquals("Pasta", updated.getName());
        assertEquals(SHOWN.parse("3/15/2027"), updated.getBarcode_exp_date());
        // Editing updates the row in place, so the count stays 1 and no new row is added.
        assertEquals(1, db.getAllBarcodesList(-1).size());
    }

    @Test
    public void databaseHelperAddsUpdatesDeletesGetsAndListsByType() throws Exception {
        long keycard = MainActivityTest.save("Zoo", "1", "QR_CODE", 0);
        long coupon = MainActivityTest.save("Bakery", "2", "EAN_8", 1);

        BarcodesModel got = db.getBarcode(coupon);
        assertEquals("Bakery", got.getName());
        assertEquals("2", got.getBarcode_value());
        assertEquals("EAN_8", got.getBarcode_format());
        assertEquals(1, got.getBarcode_type());
        assertEquals("Zoo", db.getAllBarcodesList(0).get(0).getName());
        assertEquals(1, db.getAllBarcodesList(0).size());
        assertEquals("Bakery", db.getAllBarcodesList(1).get(0).getName());
        assertEquals(1, db.getAllBarcodesList(1).size());
        // Type 7 is neither 0 nor 1 and lists both rows, as -1 does.
        assertEquals("Bakery", db.getAllBarcodesList(7).get(0).getName());
        assertEquals(2, db.getAllBarcodesList(7).size());

        got.setName("Baker");
        // updateEntry returns the number of rows changed: 1 for an existing id, 0 for id 999,
        // which no row has.
        assertEquals(1, db.updateEntry(got));
        assertEquals("Baker", db.getBarcode(coupon).getName());
        got.setId(999);
        assertEquals(0, db.updateEntry(got));

        db.deleteEntry(keycard);
        assertEquals(1, db.getAllBarcodesList(-1).size());
    }
}
