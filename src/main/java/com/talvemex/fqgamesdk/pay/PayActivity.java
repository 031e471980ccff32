/*
 * Short-lived screen that carries a PaymentInfo across an Intent. createIntent stores it under a
 * private key, and onCreate reads it back, hands it to HuaweiSdk.pay and finishes at once.
 */
package com.talvemex.fqgamesdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvemex.fqgamesdk.base.BaseActivity;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.huawei.HuaweiSdk;

/**
 * Starts the Huawei payment for the PaymentInfo it was handed, then closes.
 */
public class PayActivity extends BaseActivity {
    private static final String EXTRA_PAYMENT_INFO = "payment_info";

    public static Intent createIntent(Activity activity, PaymentInfo paymentInfo) {
        return new Intent(activity, PayActivity.class).putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentInfo paymentInfo = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_PAYMENT_INFO);
        if (paymentInfo != null) {
            HuaweiSdk.pay(paymentInfo);
        }
        // Finishes even when the extra is missing, so a bad Intent leaves no empty screen behind.
        finish();
    }
}
