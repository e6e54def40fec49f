/*
 * Records a library's name and version code through NFFactory.LogVersionName only while NFDebug
 * reports debug mode; otherwise both getters return null.
 */
package com.nf.adapter;

import com.nf.util.NFFactory;
import com.nf.util.debug.NFDebug;

public class VersionAdapter {
    private String mLibName;
    private String libVersionCode;
    public void logVersionName(String libName,String tag){
        if(NFDebug.IsDebug()){
            mLibName = libName;
            libVersionCode = NFFactory.LogVersionName(libName,tag);
        }
    }

    public String getLibName(){
        return mLibName;
    }

    public String getLibVersionCode(){
        return libVersionCode;
    }

}
