/*
 * Immutable pair of a status code and a payload, which carries parsed data or an error message
 * depending on the code.
 */
package com.wh.authsdk;

/*
 * 接口返回结果; code 200 为成功, 否则 data 为错误提示
 */
public class ApiResult<T> {
    private final int code;
    private final T data;

    public ApiResult(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
