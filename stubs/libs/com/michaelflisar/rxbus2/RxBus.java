// Replacement for the unserved RxBus2 library: the members this app calls, over RxJava 2.
package com.michaelflisar.rxbus2;

import com.michaelflisar.rxbus2.exceptions.RxBusEventIsNullException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: one subject per event class. An event reaches the subscribers of its
 * own class, and, when {@link RxBusDefaults#setSendToSuperClassesAsWell(boolean)} is on, those of
 * its super classes and interfaces too.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Map<Class<?>, Subject<Object>> subjects = new HashMap<>();

    public static RxBus get() {
        return INSTANCE;
    }

    private RxBus() {
    }

    /**
     * Delivers the event to the current subscribers of its class; with no subscriber it is
     * dropped. A null event throws.
     */
    public void send(Object event) {
        RxBusEventIsNullException.checkEvent(event);
        final List<Subject<Object>> targets = new ArrayList<>();
        synchronized (subjects) {
            for (Class<?> c : classesOf(event.getClass())) {
                final Subject<Object> subject = subjects.get(c);
                if (subject != null) targets.add(subject);
            }
        }
        for (Subject<Object> subject : targets) {
            subject.onNext(event);
        }
    }

    /**
     * The stream of events of the given class.
     */
    <T> Observable<T> observe(Class<T> eventClass) {
        Subject<Object> subject;
        synchronized (subjects) {
            subject = subjects.get(eventClass);
            if (subject == null) {
                subject = PublishSubject.create().toSerialized();
                subjects.put(eventClass, subject);
            }
        }
        return subject.cast(eventClass);
    }

    private static List<Class<?>> classesOf(Class<?> eventClass) {
        final List<Class<?>> classes = new ArrayList<>();
        classes.add(eventClass);
        if (!RxBusDefaults.get().isSendToSuperClassesAsWell()) return classes;
        for (int i = 0; i < classes.size(); i++) {
            final Class<?> c = classes.get(i);
            final Class<?> parent = c.getSuperclass();
            if (parent != null && parent != Object.class && !classes.contains(parent)) classes.add(parent);
            for (Class<?> itf : c.getInterfaces()) {
                if (!classes.contains(itf)) classes.add(itf);
            }
        }
        return classes;
    }
}
