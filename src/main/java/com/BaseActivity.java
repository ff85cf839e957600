package com;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen. Sets {@link AppStorage#workDir}.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStorage.workDir = getFilesDir();
    }
}
