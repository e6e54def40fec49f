/*
 * Resets, by reflection, the static state that survives from one Robolectric test to the next in
 * one JVM. reset first stops leftover java.util.Timer threads, closes the open database and
 * rewinds androidx's process lifecycle. It then nulls or defaults the fields named in the tables,
 * sets a few flags to their start values, and calls the listed reset methods. Classes that are not
 * on the classpath are skipped. A listed field or method missing from a present class throws
 * IllegalStateException, so the tables must follow the SDK's field names.
 */
package com.nf.testing;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clears what a real app process would start without: the SDK's static singletons, the stand-ins'
 * server state, and the BI timers left running by earlier tests.
 */
final class ProcessState {
    /** Classes whose static fields all go back to their defaults. */
    private static final String[] CLEARED = {
            "com.nf.entry.GameEntry",
    };
    /** Classes holding a static instance of themselves (or of a base class) that must go. */
    private static final String[] SINGLETONS = {
            "com.nf.room.AppDatabaseMgr",
            "com.nf.room.AppDatabase",
            "com.nf.jni.JniBase",
            "com.nf.admob.AdmobMgr",
            "com.nf.bd.ad.BDAdMgr",
            "com.nf.cmp.CMPMgr",
            "com.nf.common.Common",
            "com.nf.download.DownloadUtil",
            "com.nf.firebase.core.FirebaseManager",
            "com.nf.firebase.core.crashlytics.FBCrashlytics",
            "com.nf.firebase.core.fcm.FCMManager",
            "com.nf.game.analytics.NFGameAnalytics",
            "com.nf.google.GooglePlayCoreMgr",
            "com.nf.pay.GooglePayMgr",
            "com.nf.singular.SingularMgr",
            "com.nf.service.JavaToJsService",
            "org.cocos2dx.javascript.service.JniService",
    };
    /** Other process-wide caches: "class#field" set back to null. */
    private static final String[] FIELDS = {
            "com.nf.firebase.core.FBRemoteConfig#mCallBack",
            "com.nf.util.AppInfoUtil#mAppInfo",
            "com.nf.util.AppInfoUtil#advertisingId",
            "com.nf.util.AppInfoUtil#mPackageInfo",
            "com.nf.util.NFLanguage#mContext",
            "org.cocos2dx.javascript.service.JniService#mActivity",
            "org.cocos2dx.javascript.service.JniService#connectivityManager",
            "org.cocos2dx.lib.Cocos2dxActivity#sContext",
    };
    /** Process-wide instances held in a static field ("class#field"; enum singletons) whose fields go. */
    private static final String[] INSTANCES = {
            "com.nf.util.CustomToast#INSTANCE",
    };
    /** The stand-ins' server state: "class#static method" that clears it. */
    private static final String[] STUB_RESETS = {
            "com.google.android.gms.ads.StubAdServer#reset",
            "com.android.billingclient.api.StubPlayStore#reset",
            "com.google.firebase.FirebaseApp#resetAllStandInsForTest",
            "com.google.android.ump.StubConsentServer#reset",
            "com.singular.sdk.StubSingularServer#reset",
            "com.gameanalytics.sdk.StubGameAnalyticsServer#reset",
            "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge#clearEvaluatedScripts",
            "cc.galvizo.android.proxy.api.GalviZoConfig#reset",
    };

    /**
     * Not instantiable; everything here is static.
     */
    private ProcessState() {
    }

    static void reset() {
        stopTimers();
        // Must come before the SINGLETONS pass: that pass nulls AppDatabase's static instance,
        // after which the open database could no longer be reached to close it.
        closeDatabase();
        resetProcessLifecycle();
        // Only static, non-final fields are reset. Field.set refuses a static final field even
        // after setAccessible, and set would turn that refusal into IllegalStateException.
        for (String name : CLEARED) {
            Class<?> cls = find(name);
            if (cls != null) {
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        set(field, defaultValue(field.getType()));
                    }
                }
            }
        }
        // A static field is cleared when its type is the class itself or any supertype or
        // interface of it, so a field typed Object is cleared too. Primitive fields and fields of
        // unrelated reference types are left as they are.
        for (String name : SINGLETONS) {
            Class<?> cls = find(name);
            if (cls != null) {
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                            && field.getType().isAssignableFrom(cls)) {
                        set(field, null);
                    }
                }
            }
        }
        // Each entry is split at "#" into a class and a field; a missing class is skipped, while a
        // missing field throws.
        for (String entry : FIELDS) {
            String[] parts = entry.split("#");
            setStatic(parts[0], parts[1], null);
        }
        // Keeps the held object itself but nulls its reference-typed instance fields; its
        // primitive fields keep their values.
        for (String entry : INSTANCES) {
            String[] parts = entry.split("#");
            clearInstance(parts[0], parts[1]);
        }
        // These are set to explicit values rather than type defaults; isNewUser starts true,
        // unlike the false the passes above would give a boolean.
        setStatic("com.nf.util.debug.NFDebug", "mIsDebug", false);
        setStatic("com.nf.ad.base.AdInterface", "isNewUser", true);
        setStatic("com.nf.util.AppInfoUtil", "mAdvertisingIdState", 0);
        // Each method is looked up with getMethod, so it must be public, static and take no
        // arguments; a failure on a present class throws.
        for (String entry : STUB_RESETS) {
            String[] parts = entry.split("#");
            Class<?> cls = find(parts[0]);
            if (cls != null) {
                try {
                    Method reset = cls.getMethod(parts[1]);
                    reset.invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * androidx keeps the app start-up (AppInitializer), the activity-lifecycle hook
     * (LifecycleDispatcher) and ProcessLifecycleOwner for the process; a new process starts them
     * afresh when the system creates the manifest's InitializationProvider.
     */
    private static void resetProcessLifecycle() {
        // Nulling AppInitializer's instance lets the InitializationProvider that
        // FreshProcessApplication creates run start-up again.
        setStatic("androidx.startup.AppInitializer", "sInstance", null);
        try {
            // LifecycleDispatcher guards its one-time setup with this flag; setting it back to
            // false lets the next start hook activity callbacks again.
            Field initialized = LifecycleDispatcher.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            // The same ProcessLifecycleOwner object is kept, but its counters, sent flags, handler
            // and registry are put back to a never-started state, so it can move through its
            // lifecycle from the beginning again.
            LifecycleOwner owner = ProcessLifecycleOwner.get();
            setField(owner, "startedCounter", 0);
            setField(owner, "resumedCounter", 0);
            setField(owner, "pauseSent", true);
            setField(owner, "stopSent", true);
            setField(owner, "handler", null);
            setField(owner, "registry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class of target, not its superclasses, so
        // each name must be declared there.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void closeDatabase() {
        Class<?> cls = find("com.nf.room.AppDatabase");
        if (cls == null) {
            return;
        }
        try {
            // Read here, rather than left to the SINGLETONS pass, which would drop the reference
            // without closing the database.
            Field field = cls.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object db = field.get(null);
            if (db != null) {
                cls.getMethod("close").invoke(db);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UniversalRBI starts a java.util.Timer that is never kept; an earlier test's timer would
     * keep counting online time into this test's settings.
     */
    private static void stopTimers() {
        // Scans every live thread, because these timers are not reachable from any field; only
        // threads whose class is java.util.TimerThread are touched.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) {
                continue;
            }
            try {
                Field queueField = thread.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(thread);
                Field mayScheduleField = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                mayScheduleField.setAccessible(true);
                // Takes the queue's monitor, as the JDK's timer loop does. It forbids new tasks,
                // empties the queue, and then notify wakes the waiting thread. The thread finds an
                // empty queue with scheduling closed, and its loop ends.
                synchronized (queue) {
                    mayScheduleField.setBoolean(thread, false);
                    Method clear = queue.getClass().getDeclaredMethod("clear");
                    clear.setAccessible(true);
                    clear.invoke(queue);
                    queue.notify();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Returns null when the class is not on the classpath, which every caller treats as nothing to
     * clear.
     */
    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void setStatic(String className, String fieldName, Object value) {
        Class<?> cls = find(className);
        if (cls == null) {
            return;
        }
        try {
            set(cls.getDeclaredField(fieldName), value);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearInstance(String className, String fieldName) {
        Class<?> cls = find(className);
        if (cls == null) {
            return;
        }
        try {
            Field holder = cls.getDeclaredField(fieldName);
            holder.setAccessible(true);
            // The holder must already contain an instance: setting an instance field on a null
            // target throws NullPointerException, which is not caught here.
            Object instance = holder.get(null);
            for (Field field : cls.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(instance, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes static fields only, hence the null target; setAccessible allows private fields, and
     * an IllegalAccessException becomes IllegalStateException.
     */
    private static void set(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the value a field of this type holds before any assignment. References get null;
     * each primitive gets a zero boxed as its own type, because Field.set rejects narrowing, for
     * example a boxed Integer for a byte, short or char field.
     */
    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        // Among field types, only int is left at this point.
        return 0;
    }
}
