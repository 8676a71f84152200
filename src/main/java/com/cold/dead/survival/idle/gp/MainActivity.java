/*
 * Forwards the activity's create and resume to PurchaseManager. PurchaseTest shows that create
 * connects billing and delivers any purchase an earlier run left unconsumed.
 */
package com.cold.dead.survival.idle.gp;

import android.app.Activity;
import android.os.Bundle;

import com.valdeza.purchase.PurchaseManager;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PurchaseManager.Activity_onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PurchaseManager.Activity_onResume(this);
    }
}
