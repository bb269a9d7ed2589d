package caltetix.util;

/**
 * The side of a brick that a message or subscription comes from.
 */
public enum DomainSource {
    TOP, BOTTOM
}
