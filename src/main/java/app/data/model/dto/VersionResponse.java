/*
 * Update check reply: code and message around a VersionInfo giving the new build's version,
 * download size, checksum and whether to prompt or force.
 */
package app.data.model.dto;

/**
 * 版本更新
 */
public class VersionResponse {
    public int code;
    public String msg;
    public VersionInfo data;

    public static class VersionInfo {
        public String md5;
        public String releaseNode;  // 更新日志
        public boolean remind;
        public boolean force;   // true=强制更新
        public String url;     // 下载地址
        public long size;
        public String versionName;
        public boolean hasUpdate;
        public long versionCode;
    }
}
