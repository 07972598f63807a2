/*
 * Intent that carries an arbitrary key-value map under a single extra and can launch itself
 * through the BaseActivity that created it. addParam fills the Bindle that the constructor
 * registered under PARAMS_KEY. startActivity4Result hands a callback to that activity's
 * startActivityForResult overload.
 */
package com.fenvivex.activity.base;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

public class CommonIntent extends Intent implements Serializable {
    public static final String PARAMS_KEY = "bindle";
    private BaseActivity baseFragmentActivity;
    private Bindle bindle = new Bindle();

    public CommonIntent() {
        super();
        putExtra(PARAMS_KEY, bindle);
    }

    public CommonIntent(BaseActivity packageContext, Class<?> cls) {
        super(packageContext, cls);
        putExtra(PARAMS_KEY, bindle);
        baseFragmentActivity = packageContext;
    }

    public void addParam(String key, Object val) {
        bindle.map.put(key, val);
    }

    public Object getParam(String key) {
        return bindle.map.get(key);
    }

    /**
     * Copies every entry of the given bundle; when a key is already present, the incoming value
     * overwrites it.
     */
    public void addParam(Bindle bundle) {
        bindle.map.putAll(bundle.map);
    }

    public void startActivity4Result(ActivityResultCallback callback) {
        baseFragmentActivity.startActivityForResult(callback, this);
    }

    public void startActivity() {
        baseFragmentActivity.startActivity(this);
    }

    public static class Bindle implements Serializable {
        HashMap<String, Object> map = new HashMap<String, Object>();

        public Object get(String key) {
            return map.get(key);
        }

        @SuppressWarnings({"unchecked", "UnusedDeclaration"})
        public <T> T get(String key, T defaultValue) {
            // Returns the default both when the key is absent and when it maps to null; the cast
            // to T is unchecked.
            Object o = map.get(key);
            return o != null ? (T) o : defaultValue;
        }
    }
}
