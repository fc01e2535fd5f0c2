/*
 * Shows the tutorial layout. The close button only finishes this activity, which returns to the
 * screen that started it.
 */
package ds.spark.rebar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown by MainActivity on the first launch only: how to scan, add, show, edit and delete. The
 * button closes it and goes back to the list.
 */
public class Tutorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes it from the back stack, so Back later does not return here.
                finish();
            }
        });
    }
}
