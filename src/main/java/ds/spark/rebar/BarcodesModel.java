/*
 * Plain data holder for one saved barcode, passed between the edit screen and DatabaseHelper,
 * which copies each field to or from a table row. The id stays 0 until a row is read from the
 * table or an existing entry's id is set for an update.
 */
package ds.spark.rebar;

import java.util.Date;

public class BarcodesModel {

    private int id;
    private String name;
    private String barcode_value;
    private String barcode_format;

    /**
     * 0 marks a keycard and 1 a coupon. This is the index of the checked radio button on the edit
     * screen and the value DatabaseHelper filters on.
     */
    private int barcode_type;
    private Date barcode_exp_date;
    /**
     * Fixed comma-separated list of the format names that a scan rejects as unsupported. It is the
     * same for every instance and has no setter.
     */
    private String unsupportedFormats = "CODE_93,RSS_14,RSS_EXPANDED,UPC_E,UPC_EAN_EXTENSION";

    public BarcodesModel() { }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode_value() {
        return barcode_value;
    }

    public void setBarcode_value(String barcode_value) {
        this.barcode_value = barcode_value;
    }

    public String getBarcode_format() {
        return barcode_format;
    }

    public void setBarcode_format(String barcode_format) {
        this.barcode_format = barcode_format;
    }

    public int getBarcode_type() {
        return barcode_type;
    }

    public void setBarcode_type(int barcode_type) {
        this.barcode_type = barcode_type;
    }

    public Date getBarcode_exp_date() {
        return barcode_exp_date;
    }

    public void setBarcode_exp_date(Date barcode_exp_date) {
        this.barcode_exp_date = barcode_exp_date;
    }

    public String getUnsupportedFormats() {
        return unsupportedFormats;
    }

}
