package caltetix.util;

/**
 * The two kinds of architecture brick.
 */
public enum BrickType {
    COMPONENT, CONNECTOR
}
