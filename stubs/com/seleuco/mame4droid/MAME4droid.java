// Stand-in for the emulator that a game's Start button opens: an emulator is not rebuilt here.
package com.seleuco.mame4droid;

import android.app.Activity;

public class MAME4droid extends Activity {
}
