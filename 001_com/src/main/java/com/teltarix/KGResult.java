/*
 * The constructor is private, so results are built only through the static factories and cannot
 * change afterwards. getResult(code) and getSuccessResult leave description null. isSuccess
 * compares the code with SUCCESS, so 200 gives true and 201 gives false.
 */
package com.teltarix;

/**
 * The outcome of an SDK call: a code (200 is success), an optional description and content.
 */
public class KGResult<T> {
    public static final int SUCCESS = 200;

    private final int code;
    private final String description;

    private KGResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static <T> KGResult<T> getResult(int code) {
        return new KGResult<>(code, null);
    }

    public static <T> KGResult<T> getResult(int code, String description) {
        return new KGResult<>(code, description);
    }

    public static <T> KGResult<T> getSuccessResult() {
        return new KGResult<>(SUCCESS, null);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
