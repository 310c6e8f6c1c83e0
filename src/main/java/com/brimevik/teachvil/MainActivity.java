package com.brimevik.teachvil;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the user header and the container the screens replace; the sections list comes first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores the shown screen
        // and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SectionsFragment()).commit();
        }
    }
}
