/*
 * Form screen that creates a new barcode entry or edits an existing one and saves it through
 * DatabaseHelper. onCreate fills the fields from the launching intent's extras when there are any.
 * Otherwise it starts blank with today's date and the expiry row hidden. The radio group chooses
 * keycard or coupon and shows or hides the expiry row, while the date dialog and its callback keep
 * pYear, pMonth and pDay in step with the date text. On save, the form is read back into a
 * BarcodesModel, inserted or updated by id, MainActivity's shared mode is set to VIEW and the
 * screen closes.
 */
package ds.spark.rebar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateEdit extends AppCompatActivity {

    private EditText barcode_name;
    private EditText barcode_value;
    private Spinner spnBarcode_format;
    private Button addButton;
    private RadioGroup rgBarcodeTypes;
    private RadioButton rbChecked;
    private RelativeLayout rlDatePicker;

    private String strMessage;
    private DatabaseHelper db;

    // Starting date picker
    private int pYear;
    /**
     * pMonth is 0 based as Calendar keeps it, so January is 0. The three parts feed both the date
     * text and the dialog's starting date.
     */
    private int pMonth;
    private int pDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    private TextView pDisplayDate ;
    private Button pPickDate;
    private Calendar cal;
    private Date exp_Date;

    /**
     * Reads the date text back when saving. It is month first like updateDisplay's output, and
     * parsing accepts unpadded parts, so "2/5/2030" gives the 5th of February.
     */
    SimpleDateFormat outputFormat  = new SimpleDateFormat(OUTPUT_DATE_FORMAT);

    /**
     * Row id of the entry being edited. It stays 0 when there are no extras or no id key, and 0
     * routes the save to an insert.
     */
    private int intID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cubarcode);
        // Get the Ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Database Class
        db = new DatabaseHelper(getApplicationContext());
        barcode_name = (EditText) findViewById(R.id.txtName);
        barcode_value = (EditText) findViewById(R.id.txtBarcodeValue);
        spnBarcode_format = (Spinner) findViewById(R.id.spnBarcodeFormat);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.barcode_type, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        spnBarcode_format.setAdapter(adapter);

        // Barcode type radio group and its behavior
        rgBarcodeTypes = (RadioGroup) findViewById(R.id.rgBarcodeType);
        rlDatePicker = (RelativeLayout) findViewById(R.id.rlDatePicker);

        // Keycards hide the expiry picker and coupons show it. Picking a coupon in VIEW mode while
        // the display still equals today's date string moves the date one month ahead and redraws
        // the text.
        rgBarcodeTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change replaces the shared cal with the current time. CDate is built the
                // same unpadded month/day/year way as updateDisplay, so it can equal a display
                // nobody has changed.
                cal = Calendar.getInstance();
                String CDate = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR);
                if(checkedId == R.id.radio_keycards){
                    rlDatePicker.setVisibility(View.INVISIBLE);
                }
                else if(checkedId == R.id.radio_coupons){
                    rlDatePicker.setVisibility(View.VISIBLE);
                    if(pDisplayDate.getText().equals(CDate) && MainActivity.strMode == MainActivity.AppMode.VIEW){
                        // Calendar.add carries into the year, so a December date moves to January
                        // of the next year.
                        cal.add(Calendar.MONTH,1);
                        pYear = cal.get(Calendar.YEAR);
                        pMonth = cal.get(Calendar.MONTH);
                        pDay = cal.get(Calendar.DAY_OF_MONTH);
                        updateDisplay();
                    }
                }
            }
        });

        pDisplayDate = (TextView) findViewById(R.id.tvDate);

        // Button opens the date picker dialog
        pPickDate = (Button) findViewById(R.id.pickDate);
        pPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the Activity's managed dialog API, which calls onCreateDialog with
                // this id.
                showDialog(DATE_DIALOG_ID);
            }
        });

        addButton = (Button) findViewById(R.id.add);

        // Extras present means an existing entry is being edited; no extras means a new one.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            intID = b.getInt(KEY_ID);
            barcode_name.setText(b.getString(KEY_NAME));
            barcode_value.setText(b.getString(KEY_BARCODE_VALUE));

            // The spinner entry is found by the stored format text, so the stored format must
            // match one of the barcode_type array entries to be selected.
            int selectionPosition= adapter.getPosition(b.getString(KEY_BARCODE_FORMAT));
            spnBarcode_format.setSelection(selectionPosition);

            ((RadioButton)rgBarcodeTypes.getChildAt(b.getInt(KEY_BARCODE_TYPE))).setChecked(true);

            // The stored type was used just above as the child index in the radio group. Type 0
            // hides the expiry row and any other value shows it.
            if(b.getInt(KEY_BARCODE_TYPE) == 0)
                rlDatePicker.setVisibility(View.INVISIBLE);
            else
                rlDatePicker.setVisibility(View.VISIBLE);

            // A missing date falls back to today. The picker opens at the stored date.
            exp_Date = (Date) b.getSerializable(KEY_BARCODE_EXP_DATE);

            cal = Calendar.getInstance();
            if(exp_Date != null) {
                cal.setTime(exp_Date);
            }

            // Seeds the date parts from the stored date, or from now when none was passed.
            pYear = cal.get(Calendar.YEAR);
            pMonth = cal.get(Calendar.MONTH);
            pDay = cal.get(Calendar.DAY_OF_MONTH);
        } else {
            cal = Calendar.getInstance();
            pYear = cal.get(Calendar.YEAR);
            pMonth = cal.get(Calendar.MONTH);
            pDay = cal.get(Calendar.DAY_OF_MONTH);

            // New entries start with the expiry row hidden until coupon is picked.
            rlDatePicker.setVisibility(View.INVISIBLE);
        }
        // Runs after both branches so the text shows the starting date before the save button or
        // the radio listener reads it.
        updateDisplay();

        // button click event
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BarcodesModel barcode = new BarcodesModel();
                barcode.setName(barcode_name.getText().toString());
                barcode.setBarcode_value(barcode_value.getText().toString());
                // The visible spinner text is what gets stored as the format.
                barcode.setBarcode_format(spnBarcode_format.getSelectedItem().toString());

                // The checked button's position in the group becomes the type. For example, the
                // second button gives 1, which DatabaseHelper treats as a coupon.
                int index = rgBarcodeTypes.indexOfChild(findViewById(rgBarcodeTypes.getCheckedRadioButtonId()));
                barcode.setBarcode_type(index);
                Date nDate;

                try {
                    // The date is read from the text for every type, so keycards get a date too.
                    // Text that fails to parse falls back to the current moment.
                    nDate = outputFormat.parse(pDisplayDate.getText().toString());
                    barcode.setBarcode_exp_date(nDate);
                } catch (ParseException e) {
                    barcode.setBarcode_exp_date(new Date());
                }

                // A positive id from the extras means an existing row, so it is updated. Otherwise
                // a new row is inserted and the database picks its id.
                if(intID > 0){
                    // update barcode
                    barcode.setId(intID);
                    strMessage = " barcode was updated successfully";
                    EditBarcode(barcode);
                } else {
                    // insert barcode
                    strMessage = " barcode was added successfully";
                    AddBarcode(barcode);
                }

                // This static mode in MainActivity is also read by the radio listener, and every
                // save resets it to VIEW.
                MainActivity.strMode = MainActivity.AppMode.VIEW;
                Context context = getApplicationContext();
                rbChecked =  (RadioButton) findViewById(rgBarcodeTypes.getCheckedRadioButtonId());
                // The message is the label of the checked radio button followed by strMessage.
                CharSequence text = rbChecked.getText()+ strMessage;
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();

                // Closes this screen after the write and toast, returning to whichever screen
                // started it.
                finish();
            }
        });
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear arrives 0 based, the same as pMonth, so no shift is needed
                    // before updateDisplay adds one.
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * The parts are not zero padded, so pMonth 1 (February), pDay 5 and pYear 2030 give "2/5/2030".
     */
    private void updateDisplay() {
        // Month is kept 0 based in pMonth and shown 1 based
        pDisplayDate.setText(
                new StringBuilder()
                        .append(pMonth + 1).append("/")
                        .append(pDay).append("/")
                        .append(pYear));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The dialog opens at the current pYear, pMonth and pDay. Any other id returns
                // null.
                return new DatePickerDialog(this,pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Writes over the row whose id is set on the model.
     */
    private void EditBarcode(BarcodesModel barcode) {
        db.updateEntry(barcode);
    }

    /**
     * Inserts a new row, ignoring the model's id.
     */
    private void AddBarcode(BarcodesModel barcode) {
        db.addBarcodeDetail(barcode);
    }

    /**
     * Extra keys the launching intent must use. The expiry date extra is read as a Serializable
     * Date.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BARCODE_VALUE = "barcode_value";
    private static final String KEY_BARCODE_FORMAT = "barcode_format";
    private static final String KEY_BARCODE_TYPE = "barcode_type";
    private static final String KEY_BARCODE_EXP_DATE = "barcode_exp_date";
    /**
     * Month-first pattern used by outputFormat. DatabaseHelper stores dates day first with its own
     * formatter.
     */
    private static final String OUTPUT_DATE_FORMAT = "MM/dd/yyyy";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here, so every selection falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
