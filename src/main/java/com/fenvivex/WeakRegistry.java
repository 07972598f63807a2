/*
 * Lets callers attach release callbacks to an owner and later run all of them at once with
 * release. Owners and keys are both held weakly, so an entry can vanish after garbage collection
 * without its callback ever running.
 */
package com.fenvivex;

import java.util.WeakHashMap;

public class WeakRegistry {

    public static interface Owner { };
    public static interface ReleaseCallback<T extends Owner>
    {
        public void releaseMethod(T owner, Object data);
    }
    
    private static WeakHashMap<Owner,WeakHashMap<Object,ReleaseCallback<?>>> r =
        new WeakHashMap<Owner, WeakHashMap<Object,ReleaseCallback<?>>>();
    
    public static synchronized <T extends Owner> void register(T owner, Object key, ReleaseCallback<T> releaseMethod)
    {
        WeakHashMap<Object, ReleaseCallback<?>> m = r.get(owner);
        if(m == null)
        {
            m = new WeakHashMap<Object, ReleaseCallback<?>>();
            r.put(owner, m);
        }
        // A second register with an equal key replaces the earlier callback.
        m.put(key, releaseMethod);
    }
    
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Owner> void release(T owner)
    {
        // Because the owner's map is removed first, a callback that registers again for the same
        // owner starts a fresh map.
        WeakHashMap<Object, ReleaseCallback<?>> m = r.remove(owner);
        if(m != null)
        {
            for(Object key : m.keySet())
            {
                @SuppressWarnings("rawtypes")
                ReleaseCallback rm = m.get(key);
                if(rm != null)
                {
                    rm.releaseMethod(owner, key);
                }
            }
            m.clear();
        }
    }
    
}
