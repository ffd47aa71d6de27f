package com.talrobex.privacy.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity events a presenter receives through the PresenterDispatcher.
 */
public interface PresenterLifecycle {
    void handleIntent(Intent intent);

    void saveState(Bundle state);

    void restoreState(Bundle state);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
