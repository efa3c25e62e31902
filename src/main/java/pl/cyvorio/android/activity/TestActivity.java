package pl.cyvorio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.MyActionBarActivity;

/**
 * Test screen with one button that flips the enabled flag on each click.
 */
public class TestActivity extends MyActionBarActivity {

    boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the base class installs the action bar.
        supportRequestWindowFeature(2);
        supportRequestWindowFeature(5);
        super.onCreate(savedInstanceState);


        // pokaz strzalke i tytul w actionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.test);

        Button myButton = (Button)findViewById(R.id.myButton);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title shows the state after the click, and so does the progress indicator.
                if (enabled) {
                    setSupportProgressBarIndeterminateVisibility(false);
                    setTitle("wyłączone");
                } else {
                    setTitle("włączone");
                    setSupportProgressBarIndeterminateVisibility(true);
                }
                enabled = !enabled;
            }
        });
    }
}
