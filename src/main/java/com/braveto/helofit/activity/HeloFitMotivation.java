/*
 * Shows the motivation screen: onCreate binds the continue button, edit icon, motivation text and
 * image, and routes both clicks to this activity's onClick. Continue opens the dashboard and
 * closes this screen so Back does not return to it; the edit icon makes the motivation text
 * interactive.
 */
package com.braveto.helofit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.braveto.helofit.R;
import com.braveto.helofit.utils.FontCache;

public class HeloFitMotivation extends AppCompatActivity implements View.OnClickListener {


    private AppCompatButton mbtn_continue;
    private AppCompatImageView mimageview_edit;
    private AppCompatTextView  mtext_motivation;
    private AppCompatImageView mimage_helofit;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helomotivation);
        mbtn_continue     = findViewById(R.id.btn_continue);
        mimageview_edit   = findViewById(R.id.imageview_edit);
        mtext_motivation  = findViewById(R.id.text_motivation);
        mimage_helofit    = findViewById(R.id.image_helofit);
        mbtn_continue.setOnClickListener(this);
        mimageview_edit.setOnClickListener(this);
        FontCache.getInstance().applyNeoSansProLight(mtext_motivation);
    }

    @Override
    public void onClick(View view) {

        // Clicks are told apart by view id, since the activity is the shared listener for both the
        // button and the edit icon.
        if(view.getId() == R.id.btn_continue){
            Intent intent = new Intent(HeloFitMotivation.this,HeloFitDashBoardNew.class);
            startActivity(intent);
            finish();
        }else if(view.getId() == R.id.imageview_edit){
            // Focusable in touch mode is set as well as focusable, since without it a touch would
            // not give the text view focus.
            mtext_motivation.setFocusable(true);
            mtext_motivation.setEnabled(true);
            mtext_motivation.setClickable(true);
            mtext_motivation.setFocusableInTouchMode(true);

        }
    }
}
