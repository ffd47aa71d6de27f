package com.talrobex.privacy.base.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.base.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an activity's view and lifecycle events to each of its presenters, in the order added.
 */
public class PresenterDispatcher {
    private final List<BasePresenter> presenters = new ArrayList<>();

    public void addPresenters(BasePresenter... added) {
        for (BasePresenter presenter : added) {
            if (presenter != null) {
                presenters.add(presenter);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void bindView(BaseView view) {
        for (BasePresenter presenter : presenters) {
            presenter.attachView(view);
        }
    }

    public void dispatchIntent(Intent intent) {
        for (BasePresenter presenter : presenters) {
            presenter.handleIntent(intent);
        }
    }

    public void dispatchSaveState(Bundle state) {
        for (BasePresenter presenter : presenters) {
            presenter.saveState(state);
        }
    }

    public void dispatchRestoreState(Bundle state) {
        for (BasePresenter presenter : presenters) {
            presenter.restoreState(state);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePresenter presenter : presenters) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchStart() {
        for (BasePresenter presenter : presenters) {
            presenter.onStart();
        }
    }

    public void dispatchResume() {
        for (BasePresenter presenter : presenters) {
            presenter.onResume();
        }
    }

    public void dispatchPause() {
        for (BasePresenter presenter : presenters) {
            presenter.onPause();
        }
    }

    public void dispatchStop() {
        for (BasePresenter presenter : presenters) {
            presenter.onStop();
        }
    }

    public void dispatchDestroy() {
        for (BasePresenter presenter : presenters) {
            presenter.onDestroy();
        }
        presenters.clear();
    }
}
