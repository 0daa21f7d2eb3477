// Stand-in for the InMobi SDK's ad constants: a user's gender and why an ad request failed.
package unnamed;

public final class AdConstants {
    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
