/*
 * Callback contract letting a fragment receive a replacement argument Bundle.
 */
package com.miriza.deliverytracking;

import android.os.Bundle;

public interface IChangeableFragment {
    void onArgumentsChanged(Bundle args);
}
