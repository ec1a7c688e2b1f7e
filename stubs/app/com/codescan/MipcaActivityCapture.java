package com.codescan;

import android.app.Activity;

// SKELETON: compile-only, to be written for real
public class MipcaActivityCapture extends Activity {
}
