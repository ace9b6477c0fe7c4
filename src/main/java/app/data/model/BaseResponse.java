/*
 * Reply envelope holding an error code, its message and a ChannelRoot payload.
 */
package app.data.model;

import app.data.model.dto.ChannelRoot;

public class BaseResponse {
    public static int SUCCESS;//请求成功

    public int error_code;
    public String error_message;
    public ChannelRoot baseData;
}
