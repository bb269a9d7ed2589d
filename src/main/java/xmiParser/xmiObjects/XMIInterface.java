package xmiParser.xmiObjects;

import java.util.List;

/**
 * A uml:Interface: it supports the classes that the parameters of its operations are typed by.
 */
public class XMIInterface {

    private final List<XMIClass> supportedMessageClasses;

    public XMIInterface(List<XMIClass> supportedMessageClasses) {
        this.supportedMessageClasses = supportedMessageClasses;
    }

    public List<XMIClass> getSupportedMessageClasses() {
        return supportedMessageClasses;
    }
}
