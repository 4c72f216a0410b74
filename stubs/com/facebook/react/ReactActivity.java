// Stand-in for React Native's ReactActivity: the JS UI is not drawn here.
package com.facebook.react;

import android.app.Activity;

public class ReactActivity extends Activity {
}
