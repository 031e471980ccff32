package com.talvemex.fqgamesdk.login;

import com.talvemex.fqgamesdk.base.BaseActivity;

/**
 * The SDK's login screen entry, declared in the manifest and trusted by InitActivity. Sign-in
 * itself is Huawei's own UI, checked by the server through LoginLauncher.
 */
public class LoginActivity extends BaseActivity {
}
