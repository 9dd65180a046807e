package pudding.server;

/** A refusal: the envelope carries this code (never negative, never 0) and message. */
public class ApiError extends RuntimeException {
    public static final int LOGIN_EXPIRED = 1007;

    final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiError(String message) {
        this(1, message);
    }
}
