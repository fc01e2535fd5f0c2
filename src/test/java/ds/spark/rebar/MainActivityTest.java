/*
 * Robolectric tests of MainActivity: the name-ordered list and empty view, the first-launch
 * tutorial, the type filter across stop and recreate, scanning through ZXing's IntentIntegrator,
 * drawing a tapped barcode, and EDIT mode with delete. The static helpers are shared with
 * CreateEditTest. MainActivity.strMode is static and would carry over between tests in one JVM, so
 * the @Before reset runs for both classes.
 */
package ds.spark.rebar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void notFirstLaunch() {
        MainActivity.strMode = MainActivity.AppMode.VIEW;
        // Setting my_first_time to false in MyPrefsFile stops MainActivity from starting Tutorial.
        // commit writes at once, before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit()
                .putBoolean("my_first_time", false).commit();
    }

    /**
     * Writes a row straight through DatabaseHelper with today's date and returns the new row id.
     * Rows must exist before start(), since the list is loaded when the activity starts.
     */
    static long save(String name, String value, String format, int type) {
        BarcodesModel barcode = new BarcodesModel();
        barcode.setName(name);
        barcode.setBarcode_value(value);
        barcode.setBarcode_format(format);
        barcode.setBarcode_type(type);
        barcode.setBarcode_exp_date(new Date());
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).addBarcodeDetail(barcode);
    }

    static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the menu and list rows
        // exist when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the adapter's items in list order, so the assertions check both filtering and order.
     */
    static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.barcodes_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((BarcodesModel) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    static Menu actionBarMenu(Activity activity) {
        // The app bar is the appcompat Toolbar with id action_bar, and its Menu holds the edit
        // item.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static void clickEdit(Activity activity) {
        // Runs the edit item's action as a tap would, going through the activity's menu handling.
        actionBarMenu(activity).performIdentifierAction(R.id.action_edit, 0);
    }

    static View row(Activity activity, int position) {
        // getChildAt counts laid-out children, not adapter positions. It matches here only because
        // all rows fit on the screen.
        return ((ListView) activity.findViewById(R.id.barcodes_list)).getChildAt(position);
    }

    @Test
    public void startListsByNameWithEmptyViewAndAd() {
        MainActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());
        // The layout inflates an AdView whether or not there are rows.
        assertTrue(empty.findViewById(R.id.adView) instanceof AdView);

        save("Zoo", "1", "QR_CODE", 0);
        save("Gym", "2", "QR_CODE", 1);
        MainActivity activity = start();
        // Zoo was saved first but is listed after Gym, so the list is sorted by name, not by
        // insertion.
        assertEquals(Arrays.asList("Gym", "Zoo"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void tutorialOpensOnTheFirstStartOnlyAndCloses() {
        // Clearing removes my_first_time, so this start counts as the first launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
        // A fresh process has built no menu yet, and as on a device, a screen that starts another
        // in onCreate is not made visible, so its menu is not built before the tutorial closes.
        ReflectionHelpers.setStaticField(MainActivity.class, "menu", null);
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // MainActivity starts the tutorial itself; the intent is only recorded, so the test builds
        // Tutorial from it.
        Intent tutorial = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());

        Tutorial screen = Robolectric.buildActivity(Tutorial.class, tutorial).setup().get();
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        // Coming back resumes the same list and makes it visible, so the menu is built now, with
        // the VIEW-mode edit icon.
        list.pause().stop().restart().resume().visible();
        assertEquals(R.mipmap.ic_edit, shadowOf(actionBarMenu(list.get()).findItem(R.id.action_edit).getIcon()).getCreatedFromResId());
        // A later start opens nothing, which shows the first launch stored the flag.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void filterListsEachTypeAndHoldsWhenShownAgain() {
        save("Gym", "1", "QR_CODE", 0);
        save("Pizza", "2", "QR_CODE", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.radio_keycards).performClick();
        assertEquals(Arrays.asList("Gym"), names(activity));
        activity.findViewById(R.id.radio_coupons).performClick();
        assertEquals(Arrays.asList("Pizza"), names(activity));
        activity.findViewById(R.id.radio_both).performClick();
        assertEquals(Arrays.asList("Gym", "Pizza"), names(activity));

        activity.findViewById(R.id.radio_coupons).performClick();
        // Stopping and restarting the same instance keeps the chosen filter.
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).restart().resume();
        assertEquals(Arrays.asList("Pizza"), names(activity));

        // recreate builds a new instance from the saved state, as a rotation does. Both the
        // filtered rows and the checked radio button are restored.
        MainActivity rotated = controller.recreate().get();
        assertEquals(Arrays.asList("Pizza"), names(rotated));
        assertEquals(R.id.radio_coupons, ((RadioGroup) rotated.findViewById(R.id.rgSelectType)).getCheckedRadioButtonId());
    }

    private static Intent scan(MainActivity activity) {
        // IntentIntegrator first checks that some app handles the SCAN intent; otherwise it asks
        // the user to install one. Registering this ResolveInfo lets the scan intent itself be
        // sent.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        activity.findViewById(R.id.scan_button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent scanned(String value, String format) {
        // These are the extras IntentIntegrator.parseActivityResult reads as the scanned contents
        // and format.
        return new Intent().putExtra("SCAN_RESULT", value).putExtra("SCAN_RESULT_FORMAT", format);
    }

    @Test
    public void scanOpensCreateEditWithTheValueAndFormat() {
        MainActivity activity = start();
        Intent request = scan(activity);
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // SCAN_FORMATS limits which formats the scanner accepts, and EAN_13 must be among them.
        assertTrue(request.getStringExtra("SCAN_FORMATS").contains("EAN_13"));

        // receiveResult delivers the result to onActivityResult under the request code of the
        // intent the activity started.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, scanned("4006381333931", "EAN_13"));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        CreateEdit screen = Robolectric.buildActivity(CreateEdit.class, edit).setup().get();
        assertEquals("4006381333931", ((TextView) screen.findViewById(R.id.txtBarcodeValue)).getText().toString());
        assertEquals("EAN_13", ((Spinner) screen.findViewById(R.id.spnBarcodeFormat)).getSelectedItem());
    }

    @Test
    public void scanRejectsUnsupportedIgnoresCancelAndToastsForeignResults() {
        MainActivity activity = start();
        // UPC_E is rejected with a toast, and no edit screen is started.
        shadowOf(activity).receiveResult(scan(activity), Activity.RESULT_OK, scanned("01234565", "UPC_E"));
        assertEquals("This barcode format not supported", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).receiveResult(scan(activity), Activity.RESULT_CANCELED, null);
        // A cancelled scan adds no toast, so the count is still the 1 from the rejected format.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // For any other request code, parseActivityResult gives null, so even a result carrying
        // data takes the no-data branch.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE + 1, Activity.RESULT_OK, scanned("1", "QR_CODE"));
        assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowInViewModeDrawsTheBarcode() throws Exception {
        save("Card", "4006381333931", "EAN_13", 0);
        save("Ticket", "https://example.org", "QR_CODE", 1);
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.barcodes_list);
        for (int i = 0; i < 2; i++) {
            BarcodesModel barcode = (BarcodesModel) list.getItemAtPosition(i);
            // In VIEW mode a row click starts DisplayBarcode with that row's name, value and
            // format.
            list.performItemClick(row(activity, i), i, i);
            Intent show = shadowOf(activity).getNextStartedActivity();
            DisplayBarcode screen = Robolectric.buildActivity(DisplayBarcode.class, show).setup().get();

            assertEquals(barcode.getName(), ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivBarcode)).getDrawable()).getBitmap();
            // Encodes again at the bitmap's own size, and every sampled pixel must match this
            // matrix.
            BitMatrix matrix = new MultiFormatWriter().encode(barcode.getBarcode_value(),
                    BarcodeFormat.valueOf(barcode.getBarcode_format()), bitmap.getWidth(), bitmap.getHeight());
            // Checks every 7th pixel in each direction; on a 600 by 600 bitmap that is 86 by 86,
            // or 7396 pixels.
            for (int x = 0; x < bitmap.getWidth(); x += 7) {
                for (int y = 0; y < bitmap.getHeight(); y += 7) {
                    assertEquals(matrix.get(x, y) ? Color.BLACK : Color.WHITE, bitmap.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void aValueTheFormatCannotTakeShowsAMessage() {
        // EAN_13 takes only digits, so encoding "letters" throws and the screen falls back to the
        // message.
        Intent show = new Intent().putExtra("name", "Bad").putExtra("barcode_value", "letters")
                .putExtra("barcode_format", "EAN_13");
        DisplayBarcode screen = Robolectric.buildActivity(DisplayBarcode.class, show).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ivBarcode).getVisibility());
        assertEquals(screen.getString(R.string.cannot_draw), ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void editItemSwitchesModeIconAndDeleteButtons() {
        save("Gym", "1", "QR_CODE", 0);
        MainActivity activity = start();
        // In VIEW mode the delete button is INVISIBLE, so it cannot be tapped but the row keeps
        // its layout.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.delete).getVisibility());

        clickEdit(activity);
        assertEquals(MainActivity.AppMode.EDIT, MainActivity.strMode);
        // The mode is static, and the icon and each row's delete button follow it once the list
        // redraws.
        assertEquals(R.mipmap.ic_edit_active, shadowOf(actionBarMenu(activity).findItem(R.id.action_edit).getIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.delete).getVisibility());

        clickEdit(activity);
        assertEquals(MainActivity.AppMode.VIEW, MainActivity.strMode);
        assertEquals(R.mipmap.ic_edit, shadowOf(actionBarMenu(activity).findItem(R.id.action_edit).getIcon()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void deleteButtonRemovesTheBarcodeInEditMode() {
        save("Gym", "1", "QR_CODE", 0);
        save("Pizza", "2", "QR_CODE", 1);
        MainActivity activity = start();
        clickEdit(activity);
        // Row 0 is Gym, the first name in order. The assertions check both the adapter and the
        // table.
        row(activity, 0).findViewById(R.id.delete).performClick();

        assertEquals(Arrays.asList("Pizza"), names(activity));
        assertEquals(1, new DatabaseHelper(activity).getAllBarcodesList(-1).size());
    }
}
