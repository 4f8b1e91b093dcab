package iyok.com.anglemeterpro2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The launcher screen: one button opens the popup menu. It also holds the calibration offset that
 * CalibrateActivity accepts and LevelMeterActivity subtracts.
 */
public class MainActivity extends Activity {

    // Calibration offset in degrees, set by CalibrateActivity
    public static int calibrateValue;

    // Declare Button
    Button buttonMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        buttonMenu = findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens above this screen, which stays on the back stack.
                startActivity(new Intent(MainActivity.this, PopupMenuActivity.class));
            }
        });
    }
}
