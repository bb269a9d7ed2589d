package xmiParser.xmiObjects;

/**
 * A link between two bricks: the bottom one sits below the top one.
 */
public class XMILink {

    private final XMIBrick top;
    private final XMIBrick bottom;

    public XMILink(XMIBrick top, XMIBrick bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public XMIBrick getTop() {
        return top;
    }

    public XMIBrick getBottom() {
        return bottom;
    }
}
