/*
 * Describes one row of nf_setting_data: a key, a DBValueType tag, and four nullable value columns,
 * one of which the tag marks as the meaningful one. The setters write a value and set the tag
 * together, and the add methods check the tag before adding in place.
 */
package com.nf.room.db.common;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.nf.model.ModelBase;
import com.nf.room.util.DBValueType;

@Entity(tableName = "nf_setting_data")
public class DBSettingEntity extends ModelBase {

    /**
     * With autoGenerate, an id of 0 lets SQLite pick the key on insert, through the nullif in the
     * DAO's insert query.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo()
    public String mKey;

    /**
     * The DAO stores this as the constant's name in text.
     */
    @ColumnInfo
    public DBValueType type;

    @ColumnInfo(name = "value_bool")
    public Boolean boolValue;

    @ColumnInfo(name = "value_int")
    public Integer intValue;

    @ColumnInfo(name = "value_string")
    public String stringValue;

    @ColumnInfo(name = "value_double")
    public Double doubleValue;

    /**
     * Sets the tag along with the value but leaves the other three value columns untouched, so
     * after switching type the earlier values stay in their columns.
     */
    public void setBoolValue(boolean value) {
        this.type = DBValueType.BOOLEAN;
        this.boolValue = value;
    }

    public void setIntValue(int value) {
        this.type = DBValueType.INTEGER;
        this.intValue = value;
    }

    public void setStringValue(String value) {
        this.type = DBValueType.STRING;
        this.stringValue = value;
    }

    public void setDoubleValue(double value) {
        this.type = DBValueType.DOUBLE;
        this.doubleValue = value;
    }

    /**
     * Needs an INTEGER tag and a non-null intValue, since unboxing null would throw
     * NullPointerException. The sum wraps on overflow, e.g. Integer.MAX_VALUE plus 1 gives
     * Integer.MIN_VALUE.
     */
    public void addIntValue(int value) {
        if (this.type != DBValueType.INTEGER)
            throw new IllegalStateException("Cannot add to non-integer value");
        this.intValue += value;
    }

    /**
     * Changes only this object; the row changes once the entity is passed to the DAO's update.
     */
    public void addDoubleValue(double value) {
        if (this.type != DBValueType.DOUBLE) {
            throw new IllegalStateException("Cannot add to non-double value");
        }
        this.doubleValue += value;
    }
}
