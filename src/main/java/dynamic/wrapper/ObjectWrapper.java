/*
 * Binder interface keyed by the IObjectWrapper descriptor: Stub passes that descriptor to
 * BaseStub, and asInterface returns either a local ObjectWrapper or an ObjectWrapperProxy around
 * the binder.
 */
package dynamic.wrapper;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface for objects passed as "com.google.android.gms.dynamic.IObjectWrapper".
 */
public interface ObjectWrapper extends IInterface {

    abstract class Stub extends binder.BaseStub implements ObjectWrapper {

        /**
         * Creates a stub interface.
         */
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Casts an IBinder to a ObjectWrapper.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface yields the object only when it lives in this process; otherwise
            // calls go through the proxy.
            IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return iInterface instanceof ObjectWrapper ? (ObjectWrapper) iInterface : new
                    ObjectWrapperProxy(binder);
        }
    }
}
