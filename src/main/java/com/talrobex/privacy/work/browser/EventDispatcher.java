package com.talrobex.privacy.work.browser;

import java.util.Observable;
import java.util.Observer;

/**
<<<<<<< HEAD
 * 系统事件分发：HomeKeyReceiver 把关闭系统对话框的原因（如 "homekey"）分发给已注册的页面
 */
public class EventDispatcher extends Observable {

=======
 * 进程内的事件分发：HomeKeyReceiver 把系统对话框关闭的原因（如 "homekey"）发给所有监听者
 */
@SuppressWarnings("deprecation")
public class EventDispatcher extends Observable {
>>>>>>> start
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void notifyObservers(Object arg) {
<<<<<<< HEAD
=======
        // Observable only notifies after setChanged
>>>>>>> start
        setChanged();
        super.notifyObservers(arg);
    }

    public abstract static class HomeKeyListener implements Observer {
<<<<<<< HEAD

=======
>>>>>>> start
        @Override
        public void update(Observable o, Object arg) {
            onEvent((String) arg);
        }

        protected abstract void onEvent(String reason);
    }
}
