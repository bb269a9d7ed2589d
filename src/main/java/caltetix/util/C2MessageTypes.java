package caltetix.util;

/**
 * The classifiers of the connector buses.
 */
public enum C2MessageTypes {
    REQUEST, NOTIFICATION
}
