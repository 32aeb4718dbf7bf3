/*
 * Supplies activities with a helper that shows an indefinite Snackbar over the window's content
 * view, with one action button whose label and click handler the caller provides.
 */
package com.braveto.helofit;

import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseAppCompactActivity extends AppCompatActivity {

    protected void showSnackbar(int resId, int actionStringResID, View.OnClickListener onClickListener){
        Snackbar snackbar =
                Snackbar.make( findViewById( android.R.id.content ), getString(resId),
                        Snackbar.LENGTH_INDEFINITE );
        snackbar.setAction( getString(actionStringResID), onClickListener).show();

    }



}
