package com;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * The base of every screen. Sets {@link AppStorage#workDir} and gives access to the action bar.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStorage.workDir = getFilesDir();
    }

    public final SupportActionBar getSupportActionBar() {
        return new SupportActionBar();
    }

    public final class SupportActionBar {
        /**
         * The activity's action bar, available once the content view is set.
         */
        public ActionBar getActionBarView() {
            return getActionBar();
        }
    }
}
