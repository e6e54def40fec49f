/*
 * Holds the current role's uid, dataTowerId and the two double values rewardLtv and intLtv, kept
 * as one JSON string under the setting key nf_user_data. creator reads that string and parses it
 * with fastjson2, and save writes back the text built by toString. The keys written in toString
 * must therefore match the field names for a save and reload to restore them.
 */
package com.nf.room.db.common;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.nf.util.NFSetting;
import com.nf.util.NFString;

/**
 * 当前角色基本信息
 */
public class UserEntity {
    // 角色ID
    public int uid;
    // DataTower登录ID
    public String dataTowerId;
    public double rewardLtv;
    public double intLtv;

    public UserEntity() {

    }

    public UserEntity(int uid, String dataTowerId, double rewardLtv, double intLtv) {
        this.uid = uid;
        this.dataTowerId = dataTowerId;
        this.rewardLtv = rewardLtv;
        this.intLtv = intLtv;
    }

    /**
     * Returns null when nothing is stored or the string is empty, but a fresh all-default
     * UserEntity when parsing yields null, so callers must handle both outcomes.
     */
    public static UserEntity creator() {
        String json = NFSetting.GetString("nf_user_data");
        if (NFString.IsNullOrEmpty(json))
            return null;
        UserEntity user = JSONObject.parseObject(json, UserEntity.class);
        if (user == null) {
            user = new UserEntity();
        }
        return user;
    }

    public void save() {
        // Stores the full toString text, replacing any earlier value under the same key.
        NFSetting.SetString("nf_user_data", toString());
    }

    @Override
    public String toString() {
        // JSON.toJSONString quotes and escapes dataTowerId and writes null for a null id; e.g. uid
        // 7, id "a", 1.5 and 0.0 give {"uid":7, "dataTowerId":"a", "rewardLtv":1.5, "intLtv":0.0}.
        return "{" +
                "\"uid\":" + uid +
                ", \"dataTowerId\":" + JSON.toJSONString(dataTowerId) +
                ", \"rewardLtv\":" + rewardLtv +
                ", \"intLtv\":" + intLtv +
                '}';
    }
}
