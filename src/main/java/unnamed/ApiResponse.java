package unnamed;

/**
 * Result of one service call. success is the HTTP outcome (2xx); the server's own success flag is
 * in the payload. data and body are the same object, as are rawResponse and raw.
 */
public final class ApiResponse<T> {
    public final boolean success;
    /**
     * This is null when no body was parsed; non-2xx replies from WrapCall arrive that way.
     */
    public final T data;
    public final T body;
    public final ApiError error;
    public final RawInfo rawResponse;
    public final RawInfo raw;

    public ApiResponse(boolean success, T data, int code, String message) {
        this.success = success;
        this.data = data;
        this.body = data;
        // error is never null. Its message is null on success and holds the reply message
        // otherwise.
        this.error = new ApiError(success ? null : message);
        this.rawResponse = new RawInfo(code, message);
        this.raw = rawResponse;
    }

    public boolean isSuccessful() { return success; }
    public boolean isSuccess() { return success; }
    public T body() { return body; }
    public T getData() { return data; }
    /**
     * code and message come from rawResponse, which raw shares.
     */
    public int code() { return rawResponse.code; }
    public String message() { return rawResponse.message; }

    public static final class ApiError {
        public final String message;
        public ApiError(String message) { this.message = message; }
    }

    public static final class RawInfo {
        public final int code;
        public final String message;
        public RawInfo(int code, String message) { this.code = code; this.message = message; }
    }
}
