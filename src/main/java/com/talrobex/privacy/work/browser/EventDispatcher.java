package com.talrobex.privacy.work.browser;

import java.util.Observable;
import java.util.Observer;

/**
 * 系统事件分发：HomeKeyReceiver 把关闭系统对话框的原因（如 "homekey"）分发给已注册的页面
 */
public class EventDispatcher extends Observable {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    public abstract static class HomeKeyListener implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            onEvent((String) arg);
        }

        protected abstract void onEvent(String reason);
    }
}
