/*
 * Activity that performs only the base creation step and sets no layout of its own.
 */
package ph.brarivik.epinoyload.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class InsuranceActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
