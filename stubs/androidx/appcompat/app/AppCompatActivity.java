// Stand-in for AndroidX AppCompat's AppCompatActivity: only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {
    /** Makes the toolbar the action bar, as the framework's own setActionBar does. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
