// Stand-in for the ads library's banner, which no registry serves here: a View that a layout can
// inflate, gone from the screen, whose loadAd loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's banner starts visible; this one hides itself when built, so it takes no
        // space in any layout.
        setVisibility(GONE);
    }

    /**
     * Empty body: unlike the library's loadAd, nothing is fetched and no ad size or unit id is
     * required.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
