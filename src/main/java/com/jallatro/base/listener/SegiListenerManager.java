/*
 * Keeps one process-wide static list of BaseSegiListener callbacks and lets callers add, replace,
 * remove and look them up by interface. Lookups and type-based removal match only the interfaces a
 * listener's own class declares directly, as reported by getInterfaces. A listener is therefore
 * found by its own callback interface, but not by BaseSegiListener or by interfaces of a
 * superclass. Null entries passed during add, addOnlyOne and type-based removal are pruned along
 * the way.
 */
package com.jallatro.base.listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegiListenerManager {
    private static volatile List<BaseSegiListener> sListeners = new ArrayList<>();

    /**
     * Uses equals, not identity, to skip a listener that is already present. The early return
     * leaves any later null entries in place. If no entry matched, the listener is appended.
     */
    public static void add(BaseSegiListener listener){
        Iterator<BaseSegiListener> iterator = sListeners.iterator();
        while (iterator.hasNext()){
            BaseSegiListener next = iterator.next();
            if (next == null){
                iterator.remove();
                continue;
            }
            if (next.equals(listener)){
                return;
            }

        }
        sListeners.add(listener);
    }

    /**
     * 移除已存在的相同监听后再添加
     * @param listener
     */
    public static void addOnlyOne(BaseSegiListener listener){
        // Whichever branch runs, every entry equal to listener is removed and the new listener is
        // then appended, so it moves to the end of the lookup order.
        if(listener != null) {
            Iterator<BaseSegiListener> iterator = sListeners.iterator();
            while (iterator.hasNext()) {
                BaseSegiListener next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                if (next.equals(listener)) {
                    boolean removed = false;
                    Class<?>[] interfaces = next.getClass().getInterfaces();
                    for (Class<?> clz : interfaces) {
                        if (clz.equals(listener.getClass().getInterfaces()[0])) {
                            iterator.remove();
                            removed = true;
                            break;
                        }
                    }
                    if (!removed) {
                        iterator.remove();
                    }
                }
            }

            sListeners.add(listener);
        }
    }

    public static void remove(BaseSegiListener listener) {
        // Removes only the first entry equal to listener, following ArrayList.remove(Object).
        sListeners.remove(listener);
    }

    /**
     * 清理某类型的监听
     * @param type
     */
    public static void remove(Class type){
        // E.g. remove(ExpiredSessionListener.class) drops a listener whose class implements that
        // interface directly, but not one that only inherits it from a superclass.
        if(type!=null) {
            Iterator<BaseSegiListener> iterator = sListeners.iterator();
            while (iterator.hasNext()) {
                BaseSegiListener next = iterator.next();
                if (next == null) {
                    iterator.remove();
                    continue;
                }
                Class<?>[] interfaces = next.getClass().getInterfaces();
                for (Class<?> clz : interfaces) {
                    if (clz.equals(type)) {
                        iterator.remove();
                        break;
                    }
                }

            }
        }
    }

    public static void removeAll() {
        sListeners.clear();
    }

    public static List<BaseSegiListener> get(Class type){
        // Returns a new list in registration order, with each listener at most once because of the
        // break; changing this list does not change the registry.
        List<BaseSegiListener> list = new ArrayList<>();
        for(BaseSegiListener listener:sListeners){
            if(listener!=null) {
                Class<?>[] interfaces = listener.getClass().getInterfaces();
                if(interfaces!=null) {
                    for (Class<?> clz : interfaces) {
                        if (clz.equals(type)) {
                            list.add(listener);
                            break;
                        }
                    }
                }
            }
        }
        return  list;
    }

    public static BaseSegiListener getOne(Class type){
        // Returns the earliest registered match, or null when none matches.
        for(BaseSegiListener listener:sListeners){
            if(listener!=null) {
                Class<?>[] interfaces = listener.getClass().getInterfaces();
                if(interfaces!=null) {
                    for (Class<?> clz : interfaces) {
                        if (clz.equals(type)) {
                            return  listener;
                        }
                    }
                }
            }
        }
        return  null;
    }
}
