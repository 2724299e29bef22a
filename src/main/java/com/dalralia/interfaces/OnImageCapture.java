/*
 * Callback contract receiving an Android Intent together with an integer request code.
 */
package com.dalralia.interfaces;

import android.content.Intent;

public interface OnImageCapture {
    void onImageCapture(Intent data, int requestCode);
}
