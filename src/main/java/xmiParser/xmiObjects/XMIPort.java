package xmiParser.xmiObjects;

/**
 * A brick's port on its top or bottom side, with the interface that types it (null when none).
 */
public class XMIPort {

    public enum Domain { TOP, BOTTOM }

    private final Domain domain;
    private final XMIInterface xmiInterface;

    public XMIPort(Domain domain, XMIInterface xmiInterface) {
        this.domain = domain;
        this.xmiInterface = xmiInterface;
    }

    public Domain getDomain() {
        return domain;
    }

    public XMIInterface getXmiInterface() {
        return xmiInterface;
    }
}
