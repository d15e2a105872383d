/*
 * Process-wide singleton over java.util.Observable that hands each posted EventMsg to every
 * registered observer, synchronously on the posting thread.
 */
package cn.privenex.sdk.common.eventbus;

import java.util.Observable;
import java.util.Observer;

/**
 * 进程内事件总线，观察者在发送线程上同步收到 EventMsg
 */
public class EventBus extends Observable {
    private static final EventBus sInstance = new EventBus();

    public static EventBus get() {
        return sInstance;
    }

    public void register(Observer observer) {
        addObserver(observer);
    }

    public void unRegister(Observer observer) {
        deleteObserver(observer);
    }

    public void postEvent(EventMsg msg) {
        // Observable skips delivery unless setChanged is called before each notify, so without
        // this line no observer would ever be called.
        setChanged();
        notifyObservers(msg);
    }
}
