package connectivity;

/**
 * Whether the device has a network that reaches the internet.
 */
public enum NetworkStatus {
    AVAILABLE,
    UNAVAILABLE
}
