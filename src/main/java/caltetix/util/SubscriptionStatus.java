package caltetix.util;

/**
 * The state of a subscription: not answered yet, accepted or refused.
 */
public enum SubscriptionStatus {
    NONE, ACK, ERR
}
