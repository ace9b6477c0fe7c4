/*
 * A one-field model: a boolean that gates updating.
 */
package app.data.model.dto;

/**
 * 升级开关
 */
public class UpdateSwitch {
    public boolean isOpenUpdate;
}
