package xmiParser.xmiObjects;

import java.util.List;

/**
 * A uml:Component of the model: a C2 component, a C2 connector, or another brick that gets no class.
 */
public class XMIBrick {

    public enum BrickType { COMPONENT, CONNECTOR, OTHER }

    private final String id;
    private final String name;
    private final BrickType brickType;
    private final List<XMIPort> ports;

    public XMIBrick(String id, String name, BrickType brickType, List<XMIPort> ports) {
        this.id = id;
        this.name = name;
        this.brickType = brickType;
        this.ports = ports;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BrickType getBrickType() {
        return brickType;
    }

    public List<XMIPort> getPorts() {
        return ports;
    }
}
