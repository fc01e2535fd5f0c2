/*
 * Takes the name, barcode_value and barcode_format extras, encodes the value with ZXing's
 * MultiFormatWriter into a BitMatrix, and copies it pixel by pixel into an ARGB bitmap for the
 * ImageView. The format extra must be the exact name of a BarcodeFormat constant. An unknown name
 * makes valueOf throw IllegalArgumentException, and the catch handles that the same way as a value
 * the encoder rejects.
 */
package ds.spark.rebar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a saved barcode: its name and the code drawn from its value in its format. A value that
 * the format can't take shows a message in place of the image.
 */
public class DisplayBarcode extends AppCompatActivity {

    /**
     * This is the requested width and height. The matrix's own dimensions are read back below, so
     * the bitmap always follows what the encoder returned.
     */
    private static final int SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_barcode);

        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvName)).setText(b.getString("name"));
        ImageView ivBarcode = (ImageView) findViewById(R.id.ivBarcode);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(b.getString("barcode_value"),
                    BarcodeFormat.valueOf(b.getString("barcode_format")), SIZE, SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 600, the module at x=3, y=2 lands at 2*600+3 =
                    // 1203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A stride equal to width means each row of the array starts right after the previous
            // one, with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            ivBarcode.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            // GONE rather than INVISIBLE frees the image's space, so the message shows in its
            // place.
            ivBarcode.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvMessage)).setText(R.string.cannot_draw);
        }
    }
}
