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
        super.onCreate(savedInstanceState);

        c(2);
        c(5);


        // pokaz strzalke i tytul w actionBar
        d().a(true);
        setContentView(R.layout.test);

        Button myButton = (Button)findViewById(R.id.myButton);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title shows the state after the click. MyActionBarActivity.e() is called in
                // both branches, only in a different order relative to setTitle.
                if (enabled) {
                    MyActionBarActivity.e();
                    setTitle("wyłączone");
                } else {
                    setTitle("włączone");
                    MyActionBarActivity.e();
                }
                enabled = !enabled;
            }
        });
    }
}
