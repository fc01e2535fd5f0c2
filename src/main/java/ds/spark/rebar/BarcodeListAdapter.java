/*
 * Binds each BarcodesModel to a barcode_row view, reusing a recycled row when the list passes one.
 * The delete button's visibility is read from the static MainActivity.strMode at bind time, so
 * rows only show or hide it after the list redraws. A click first deletes the row from the
 * database by id, then removes the item from this adapter, which makes the list redraw without it.
 */
package ds.spark.rebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the barcodes by name. Each row's delete button shows only in EDIT mode and removes its
 * barcode from the table and from the list.
 */
public class BarcodeListAdapter extends ArrayAdapter<BarcodesModel> {

    public BarcodeListAdapter(Context context, List<BarcodesModel> barcodes) {
        super(context, R.layout.barcode_row, barcodes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last barcode's text and listener, so both are set again
        // below for every position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.barcode_row, parent, false);
        final BarcodesModel barcode = getItem(position);
        ((TextView) row.findViewById(R.id.tvName)).setText(barcode.getName());

        View delete = row.findViewById(R.id.delete);
        delete.setVisibility(MainActivity.strMode == MainActivity.AppMode.EDIT ? View.VISIBLE : View.INVISIBLE);
        // A new listener on every bind captures the barcode shown now, so a reused row never
        // deletes the barcode it showed earlier.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper db = new DatabaseHelper(getContext());
                db.deleteEntry(barcode.getId());
                // Each click opens and closes its own helper, so no connection is held between
                // clicks.
                db.close();
                remove(barcode);
            }
        });
        return row;
    }
}
