/*
 * Pairs a view that reports whether its activity is alive with a presenter that has no methods.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;

public class NoteEditContract {


    public interface View extends BaseView {

        boolean checkActivityAlive();

    }

    public interface Presenter{

    }
}
