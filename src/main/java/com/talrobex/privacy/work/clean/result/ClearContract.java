/*
 * Declares the scan and clear callbacks a view receives and the matching start and cancel requests
 * a presenter accepts.
 */
package com.talrobex.privacy.work.clean.result;

import com.talrobex.privacy.base.BaseView;

public class ClearContract {


    public interface ClearView extends BaseView {
        void onStopClear(boolean finishCurrentTask);

        void onStartClear();

        void onStartScan();

        void onStopScan(boolean finishCurrentTask);

    }

    public interface ClearPresenter {

        void cancelScan();

        void startClear();

        void cancelClear();

        void startScan();
    }

}
