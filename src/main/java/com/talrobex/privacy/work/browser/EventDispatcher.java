package com.talrobex.privacy.work.browser;

import java.util.Observable;
import java.util.Observer;

/**
 * 进程内的事件分发：HomeKeyReceiver 把系统对话框关闭的原因（如 "homekey"）发给所有监听者
 */
@SuppressWarnings("deprecation")
public class EventDispatcher extends Observable {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable only notifies after setChanged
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
