/*
 * Default base for channel controllers: every lifecycle hook does nothing except
 * Activity_onCreate, which keeps the activity for later payments.
 */
package com.valdeza.purchase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class PurchaseController implements IPurchaseController {
    /**
     * Null until Activity_onCreate runs.
     */
    protected Activity activity;

    @Override
    public void Application_onCreate(Application application) {
    }

    @Override
    public void Activity_onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void Activity_onResume(Activity activity) {
    }
}
