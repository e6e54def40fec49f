/*
 * Keeps one static delegate shared by every instance; getDelegate returns null until setDelegate
 * runs.
 */
package com.alranix.base;

public class PushJniBase {
    public void JniJavaToJs(final String funcName, final String param) {}
    static PushJniBase m_delegate;
    public void setDelegate(PushJniBase ourInstance)
    {
        m_delegate = ourInstance;
    }

    public static PushJniBase getDelegate() { return m_delegate;
    }

}
