package cn.jiguang.share.android.api;

/** Stand-in for the host share SDK's error codes: the two this plug-in reports. */
public enum ErrorCodeEnum {
    SHARE_FAIL(1001),
    GET_USRINFO_FAIL(1002);

    private final int code;

    ErrorCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
