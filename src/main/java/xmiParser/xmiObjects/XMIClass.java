package xmiParser.xmiObjects;

/**
 * A uml:Class of the model; its parent is the class it generalizes, or null.
 */
public class XMIClass {

    private final String name;
    private XMIClass parent;

    public XMIClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public XMIClass getParent() {
        return parent;
    }

    public void setParent(XMIClass parent) {
        this.parent = parent;
    }
}
