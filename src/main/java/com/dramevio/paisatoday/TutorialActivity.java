/*
 * Steps come from the tutorial_steps string array. Each tap moves the button one index on, and on
 * the last step it closes the screen; finish records IS_TUT_DISPLAYED before the activity ends.
 */
package com.dramevio.paisatoday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dramevio.paisatoday.storage.PreferenceHandler;

/**
 * Shows how the app works, one step at a time. However it is closed, the tutorial counts as seen.
 */
public class TutorialActivity extends Activity {

    String[] steps;
    int step = 0;
    TextView tvStep;
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutorial);

        steps = getResources().getStringArray(R.array.tutorial_steps);
        tvStep = (TextView) findViewById(R.id.tv_step);
        btnNext = (Button) findViewById(R.id.btn_next);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three steps, taps move step from 0 to 1 to 2, and the tap on index 2
                // finishes.
                if (step < steps.length - 1) {
                    step++;
                    showStep();
                } else {
                    finish();
                }
            }
        });

        showStep();
    }

    void showStep() {
        // The array needs at least one entry, since the first call reads steps[0].
        tvStep.setText(steps[step]);
        btnNext.setText(step < steps.length - 1 ? "Next" : "Done");
    }

    @Override
    public void finish() {
        PreferenceHandler.getInstance(this).putBoolean(PreferenceHandler.IS_TUT_DISPLAYED, true);
        super.finish();
    }
}
