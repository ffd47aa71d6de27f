/*
 * Base presenter holding its view as a plain field set by attachView and cleared by detachView.
 * onDestroy detaches it, after which getView and getContext return null. Every other lifecycle
 * hook is an empty default for subclasses to override.
 */
package com.talrobex.privacy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class BasePresenter<V extends BaseView> implements PresenterLifecycle {
    private V view;

    public void detachView() {
        this.view = null;
    }

    @Nullable
    public Context getContext() {
        if (this.getView() != null) {
            return this.getView().getContext();
        }
        return null;
    }

    @Nullable
    public V getView() {
        return this.view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void handleIntent(Intent intent) {
        // default nothing
    }

    @Override
    public void saveState(Bundle state) {
        // default nothing
    }


    @Override
    public void restoreState(Bundle state) {
        // default nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // default nothing
    }

    @Override
    public void onPause() {
        // default nothing
    }

    @Override
    public void onResume() {
        // default nothing
    }

    @Override
    public void onStart() {
        // default nothing
    }

    @Override
    public void onStop() {
        // default nothing
    }

    @Override
    public void onDestroy() {
        detachView();
    }


}
