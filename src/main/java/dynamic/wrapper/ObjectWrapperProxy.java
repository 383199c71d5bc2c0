/*
 * Proxy side of ObjectWrapper, handing the remote binder and IObjectWrapper descriptor to
 * BaseProxy.
 */
package dynamic.wrapper;

import android.os.IBinder;

public final class ObjectWrapperProxy extends binder.BaseProxy implements ObjectWrapper {

    ObjectWrapperProxy(IBinder remote) {
        super(remote, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
