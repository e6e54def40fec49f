/*
 * Reflection helpers that find classes and methods by name, so optional SDK adapters can be loaded
 * only when their classes are present in the app. Each lookup logs a warning and returns null or
 * false instead of throwing when a class, method or field is missing. GetInstanceMethod calls a
 * static no-argument factory method and initializes the adapter it returns. The last two helpers
 * build objects from a class or from JSON text.
 */
package com.nf.util;

import com.alibaba.fastjson2.JSONObject;
import com.nf.adapter.NFBaseAdapter;
import com.nf.util.debug.NFDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Initializes the classes of the different SDKs dynamically by their class names.
 */
public class NFFactory {
    /**
     * getMethod finds only public methods, including inherited ones, that match the exact
     * parameter types. A missing class or method gives null.
     */
    public static Method GetStaticMethod(String clsName, String methodName, Class<?>... classParams){
        try {
            Class cls = Class.forName(clsName);
            return cls.getMethod(methodName,classParams);
        }catch(ClassNotFoundException e){
            NFDebug.LogW("nf_common", "GetStaticMethod()=>", "ClassNotFoundException error", e.getMessage(), " -> ", methodName);
            return null;
        }catch(NoSuchMethodException e){
            NFDebug.LogW("nf_common", "GetStaticMethod()=>", "NoSuchMethodException error", e.getMessage(), " -> ", methodName);
            return null;
        }
    }

    public static boolean CheckClass(String clsName) {
        try {
            Class.forName(clsName);
            return true;
        }catch(ClassNotFoundException e){
            NFDebug.LogW("nf_common", "CheckClass()=>", e.getMessage());
            return false;
        }
    }

    public static NFBaseAdapter GetInstanceMethod(String clsName, String methodName) {
        return  GetInstanceMethod( clsName,  methodName, true);
    }
    /**
     * The named method is invoked with a null target, so it must be static and take no arguments.
     * initInternalLibraryHasExecution runs for any non-null adapter with either flag value. A
     * result that is not an NFBaseAdapter throws ClassCastException to the caller, because only
     * the four reflection exceptions are caught.
     */
    public static NFBaseAdapter GetInstanceMethod(String clsName, String methodName, boolean executeClassMethod){
        try {
            Class cls = Class.forName(clsName);
            Method method = cls.getMethod(methodName);
            NFBaseAdapter adapter=(NFBaseAdapter)method.invoke(null);
            if (adapter!=null){
                if(executeClassMethod) {
                    adapter.initInternalLibraryHasExecution();
                }else {
                    adapter.initInternalLibraryHasExecution();
                }
            }

            return adapter;
        }catch(ClassNotFoundException e){
            NFDebug.LogW("nf_common", "GetInstanceMethod()=> ClassNotFoundException error", e.getMessage(), " -> ", methodName);
            return null;
        }catch(NoSuchMethodException e){
            NFDebug.LogW("nf_common", "GetInstanceMethod()=> NoSuchMethodException error", e.getMessage(), " -> ", methodName);
            return null;
        } catch (IllegalAccessException e) {
            NFDebug.LogW("nf_common", "GetInstanceMethod()=> IllegalAccessException error", e.getMessage(), " -> ", methodName);
            return null;
        } catch (InvocationTargetException e) {
            NFDebug.LogW("nf_common", "GetInstanceMethod()=> InvocationTargetException error", e.getMessage(), " -> ", methodName);
            return null;
        }
    }

    /**
     * Reads the public static VERSION_NAME and VERSION_CODE fields, giving text like " v:1.2
     * c:12". On any failure it returns an empty string.
     */
    public static String LogVersionName(String libName, String versionSDKName) {
        String versionText = "";
        try {
            Class c = Class.forName(versionSDKName);
            String versionName= (String)c.getField("VERSION_NAME").get(null);
            int versionCode=c.getField("VERSION_CODE").getInt(null);
            versionText=" v:"+versionName+" c:"+versionCode;
            NFDebug.LogI(libName, libName+versionText);
        }catch (Exception ex){
            NFDebug.LogW(libName, "get versionName error " + ex.getMessage());
        }
        return versionText;
    }

    /**
     * Needs an accessible no-argument constructor; instantiation or access failures give null.
     */
    public static Object CreateObject(Class<?> clazz) {
        Object instance;
        try {
            instance = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
        return instance;
    }

    // region Parsing objects
    // convert json text to an object of clazz
    public static  <T> T CreatorModel(String json , Class<T> clazz) {
        // Parsing is done by fastjson2.
        return JSONObject.parseObject(json, clazz);
    }
    // endregion
}
