/*
 * Distribution channels, each holding a label. value does not return that label: it passes the
 * label to the config service's getParam and returns whatever that yields.
 */
package com.nf.constant;

import com.nf.entry.GameEntry;

public enum NFChannel {
    C9APP("9app"),
    GP("GooglePlay"),
    /**
     * MiGP and GP_MI hold the same label, so value gives the same result for both.
     */
    MiGP("GP_MI"),
    GP_MI("GP_MI"),
    GP_LITE("GP_Lite"),
    GP_TP("GP_TP"),
    GP_ADMOB("GP_ADMOB"),
    GP_MAX("GP_MAX"),

    OPPO("oppo"),
    OPPO_INDIA("oppoIndia"),

    @Deprecated
    CHANNEL_MI("MISTROE"),
    MI_NEW("minew"),
    MI_AndroidGo("MISTROE_AndroidGo"),
    MiStore("MiStore"),

    SANSUNG("SanSung"),
    HUAWEI("Huawei"),
    IRONSOURCE("IRONSOURCE"),

    TapTap("TapTap"),

    BI_HP("BI_HP"),
    BI_MI("BI_MI"),

    TCL_MAX("TCL_MAX"),
    TCLPad("TCLPad"),

    WhitePackage("WhitePackage")

    ;

    private final String _value;



    private NFChannel(String value) {
        _value = value;
    }

    public String value() {
       return GameEntry.ConfigService().getParam(_value);
    }
}
