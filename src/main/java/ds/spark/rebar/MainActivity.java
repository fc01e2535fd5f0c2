package ds.spark.rebar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Type values passed to getAllBarcodesList. -1 requests both.
     */
    private static final int KEYCARD = 0;
    private static final int COUPON = 1;
    private static final CharSequence UnsupportedMessage = "This barcode format not supported";
    private static final String KEY_NAME = "name";
    private static final String KEY_BARCODE_VALUE = "barcode_value";
    private static final String KEY_BARCODE_FORMAT = "barcode_format";
    private static final String KEY_BARCODE_TYPE = "barcode_type";
    private static final String KEY_ID = "id";
    private static final String KEY_BARCODE_EXP_DATE = "barcode_exp_date";
    private static final String KEY_MODE = "mode";
    private static final String SELECTED_TYPE = "selectType";

    /**
     * Static so that onRestart can reach the menu. It is assigned only in onCreateOptionsMenu and
     * is null until then.
     */
    private static Menu menu;
    private Button scanBtn;
    private Button addBtn;
    private ListView lvBarcodeList;
    private RadioGroup rgBarcodeTypes;
    private View topLevelLayout;
    private DatabaseHelper db;
    private int intBarcodeType = -1;  // -1 both, 0 KeyCard, 1 coupon
    /**
     * Static and public, so the mode is shared by every instance and survives this activity being
     * recreated.
     */
    public static AppMode strMode = AppMode.VIEW;
    private final String TAG = "MainAcitvity";
    private final String PREFS_NAME = "MyPrefsFile";

    public enum AppMode {
        VIEW,
        EDIT
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Log.i(TAG, "The activity has been created");
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag defaults to true, so a missing preference counts as a first launch.
        // startActivity does not wait for the tutorial, so the flag is written as soon as it is
        // started.
        if (settings.getBoolean("my_first_time", true)) {
            //the app is being launched for first time, show the tutorial
            Log.d("Comments", "First time");
            Intent tutorial = new Intent (MainActivity.this, Tutorial.class);
            startActivity(tutorial);
            // record the fact that the app has been started at least once
            settings.edit().putBoolean("my_first_time", false).commit();
        }

        scanBtn = (Button)findViewById(R.id.scan_button);
        addBtn = (Button)findViewById(R.id.add_button);
        rgBarcodeTypes = (RadioGroup) findViewById(R.id.rgSelectType);

        scanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only these formats are requested from the scanner. Each name is one
                // comma-separated entry.
                List<String> oDesiredFormats = Arrays.asList("AZTEC,CODABAR,CODE_128,CODE_39,CODE_93,DATA_MATRIX,EAN_13,EAN_8,ITF,MAXICODE,PDF_417,QR_CODE,RSS_14,RSS_EXPANDED,UPC_A,UPC_E,UPC_EAN_EXTENSION".split(","));
                IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
                scanIntegrator.initiateScan(oDesiredFormats);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent createEdit = new Intent (MainActivity.this, CreateEdit.class);
                startActivity(createEdit);
            }
        });

        lvBarcodeList = (ListView) findViewById(R.id.barcodes_list);
        lvBarcodeList.setEmptyView(findViewById(R.id.emptyView));

        lvBarcodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                // The cast requires every adapter item to be a BarcodesModel.
                BarcodesModel barcode = (BarcodesModel) lvBarcodeList.getItemAtPosition(myItemInt);

                // VIEW passes only what is needed to show the code. EDIT also passes the id, type,
                // expiry date and the "EDIT" mode string, so CreateEdit gets the full stored
                // record.
                if (strMode == AppMode.VIEW) {
                    Intent iDisplayBarcode = new Intent (MainActivity.this, DisplayBarcode.class);
                    Bundle bData = new Bundle();
                    bData.putString(KEY_NAME, barcode.getName());
                    bData.putString(KEY_BARCODE_VALUE, barcode.getBarcode_value());
                    bData.putString(KEY_BARCODE_FORMAT, barcode.getBarcode_format());
                    iDisplayBarcode.putExtras(bData);
                    startActivity(iDisplayBarcode);
                } else {
                    Intent createEdit = new Intent (MainActivity.this, CreateEdit.class);
                    Bundle bData = new Bundle();
                    bData.putInt(KEY_ID, barcode.getId());
                    bData.putString(KEY_NAME, barcode.getName());
                    bData.putString(KEY_BARCODE_VALUE, barcode.getBarcode_value());
                    bData.putString(KEY_BARCODE_FORMAT, barcode.getBarcode_format());
                    bData.putInt(KEY_BARCODE_TYPE, barcode.getBarcode_type());
                    bData.putSerializable(KEY_BARCODE_EXP_DATE, barcode.getBarcode_exp_date());
                    bData.putString(KEY_MODE, "EDIT");
                    createEdit.putExtras(bData);
                    startActivity(createEdit);
                }
            }
        });

        rgBarcodeTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Handle the filtering of the barcode for the KeyCard, Coupon or all
                int intChecked = -1;

                if(checkedId == R.id.radio_keycards) {
                    intChecked = KEYCARD;
                }
                else if(checkedId == R.id.radio_coupons) {
                    intChecked = COUPON;
                }

                // A new helper is opened per change and closed once the list is built. The adapter
                // is given a List, not the open helper. If neither type button matched, intChecked
                // stays -1 and all types are listed.
                db = new DatabaseHelper(getApplicationContext());
                List<BarcodesModel> barcodeList = db.getAllBarcodesList(intChecked);
                lvBarcodeList.setAdapter(new BarcodeListAdapter(MainActivity.this, barcodeList));
                db.close();
            }
        });

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //  Restore the selected barcode type which is converted to an int to identify index for the radio buttons
        //  Index always begins at 0 for the first button (Both)
        intBarcodeType = savedInstanceState.getInt(SELECTED_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //  Converts the checked radio button index to an integer then subtracts 1 for the ability to query the database.
        //  Eliminates hard coding to index of a button allows you to add or remove buttons to the sort options.
        rgBarcodeTypes = (RadioGroup) findViewById(R.id.rgSelectType);
        // The index of the checked button minus one gives the type filter. Both (0) becomes -1,
        // KeyCard (1) becomes 0 and Coupon (2) becomes 1. If no button is checked, the lookup
        // finds no child, the index is -1 and the stored value is -2.
        int index = rgBarcodeTypes.indexOfChild(findViewById(rgBarcodeTypes.getCheckedRadioButtonId()));
        intBarcodeType = index - 1;

        savedInstanceState.putInt(SELECTED_TYPE, intBarcodeType);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "This activity is about to Start");
        lvBarcodeList = (ListView) findViewById(R.id.barcodes_list);
        db = new DatabaseHelper(getApplicationContext());
        List<BarcodesModel> barcodeList = db.getAllBarcodesList(intBarcodeType);
        lvBarcodeList.setAdapter(new BarcodeListAdapter(this, barcodeList));
        db.close();
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        Log.i(TAG, "This activity is about to onPrepareOptionsMenu");

        // Change the icon color depending on if the delete select mode has been enabled or disabled.
        MenuItem item = menu.findItem(R.id.action_edit);

        if (strMode == AppMode.VIEW) {
            item.setIcon(R.mipmap.ic_edit);
        } else {
            item.setIcon(R.mipmap.ic_edit_active);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.i(TAG, "This activity is about to restart");
        // Change the icon color depending on if the delete select mode has been enabled or disabled.
        // Until the menu is built there is nothing to change: onPrepareOptionsMenu sets the icon.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_edit);

        if (strMode == AppMode.VIEW) {
            item.setIcon(R.mipmap.ic_edit);
        } else {
            item.setIcon(R.mipmap.ic_edit_active);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "This activity is about to Resume");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for results that did not come from the scanner request,
        // and those show the toast. A cancelled scan gives a result with null contents, so nothing
        // is shown.
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();

            if (scanContent != null) {
                String scanFormat = scanningResult.getFormatName();
                Intent createEdit = new Intent (MainActivity.this, CreateEdit.class);
                // A scan always starts with id 0 and an empty name. Only the edit path passes a
                // stored id.
                createEdit.putExtra(KEY_ID, 0);
                createEdit.putExtra(KEY_NAME, "");
                createEdit.putExtra(KEY_BARCODE_VALUE, scanContent);
                createEdit.putExtra(KEY_BARCODE_FORMAT, scanFormat);

                BarcodesModel barcode = new BarcodesModel();

                // Any format found in getUnsupportedFormats() is rejected with the unsupported
                // message. Every other format opens CreateEdit with the scanned value.
                if (barcode.getUnsupportedFormats().contains(scanFormat)) {
                    Toast toast = Toast.makeText(getApplicationContext(), UnsupportedMessage, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                   startActivity(createEdit);
                }
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // Change the icon color depending on if the edit mode has been enabled or disabled.
            item.setIcon(R.mipmap.ic_edit);

            if (strMode == AppMode.EDIT) {
                strMode = AppMode.VIEW;
                // Remove the delete button if in VIEW mode
                for (int i = 0; i < lvBarcodeList.getCount(); i++) {
                    View vListRow = lvBarcodeList.getChildAt(i);
                    if (vListRow != null) {
                        ImageButton imgDeleteBarcode = (ImageButton) vListRow.findViewById(R.id.delete);
                        imgDeleteBarcode.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                strMode = AppMode.EDIT;
                item.setIcon(R.mipmap.ic_edit_active);
                // Add the delete button if in EDIT mode
                for (int i = 0; i < lvBarcodeList.getCount(); i++) {
                    View vListRow = lvBarcodeList.getChildAt(i);
                    if (vListRow != null) {
                        ImageButton imgDeleteBarcode = (ImageButton) vListRow.findViewById(R.id.delete);
                        imgDeleteBarcode.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
