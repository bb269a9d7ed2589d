/*
 * Turns the packagedElement nodes of an XMI model into plain objects: classes linked to their
 * parents, interfaces with the message classes their operations take, bricks with a type and
 * ports, and links between bricks. getNodeListFromFile parses the file once, and each other public
 * method rebuilds what it needs from that node list, so parseXMILinks reparses the bricks and each
 * brick parse reparses the classes. Cross references go through maps keyed by xmi:id, so an id
 * naming no parsed element is either skipped or stored as null.
 */
package xmiParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import xmiParser.xmiObjects.XMIBrick;
import xmiParser.xmiObjects.XMIClass;
import xmiParser.xmiObjects.XMIInterface;
import xmiParser.xmiObjects.XMILink;
import xmiParser.xmiObjects.XMIPort;

/**
 * Reads a UML 2 model saved as XMI (Eclipse UML2 / Papyrus): its packagedElement elements hold
 * the classes, interfaces, components (bricks) and dependencies (links).
 */
public class XMIParser {

    /**
     * @throws IllegalArgumentException naming the file when it is missing or not XML
     */
    public static NodeList getNodeListFromFile(String xmiPath) {
        // Parse and I/O failures are rethrown unchecked with the path in the message and the cause
        // kept, so callers declare no checked exceptions.
        try {
            // The default factory is not namespace aware, so tags and attributes are matched by
            // their prefixed names such as xmi:type; getElementsByTagName returns every
            // packagedElement at any depth in document order, flattening nested packages into one
            // list.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(xmiPath))
                    .getElementsByTagName("packagedElement");
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Cannot read model file " + xmiPath + ": " + e.getMessage(), e);
        }
    }

    /**
     * The classes come back in document order, because classesById fills a LinkedHashMap, and
     * their parents are already linked.
     */
    public static List<XMIClass> parseClassInfo(NodeList nodeList) {
        return new ArrayList<>(classesById(nodeList).values());
    }

    /**
     * A component generalizing the class C2Component is a COMPONENT, one generalizing C2Connector
     * a CONNECTOR, any other one OTHER. Its ports named top or bottom become its ports.
     */
    public static List<XMIBrick> parseXMIBricks(NodeList nodeList) {
        // Classes are resolved first so that interface parameters and component generalizations
        // can be matched to them by id.
        Map<String, XMIClass> classes = classesById(nodeList);
        Map<String, XMIInterface> interfaces = new LinkedHashMap<>();
        for (Element element : elementsOfType(nodeList, "uml:Interface")) {
            List<XMIClass> supported = new ArrayList<>();
            // An interface supports each class that types a parameter of any of its operations; a
            // parameter typed by anything that is not a uml:Class is left out, and a class used
            // twice is listed twice.
            for (Element operation : children(element, "ownedOperation")) {
                for (Element parameter : children(operation, "ownedParameter")) {
                    if (classes.containsKey(parameter.getAttribute("type"))) {
                        supported.add(classes.get(parameter.getAttribute("type")));
                    }
                }
            }
            // Keyed by id so that port types below can resolve to their interface.
            interfaces.put(element.getAttribute("xmi:id"), new XMIInterface(supported));
        }

        List<XMIBrick> bricks = new ArrayList<>();
        for (Element element : elementsOfType(nodeList, "uml:Component")) {
            XMIBrick.BrickType type = XMIBrick.BrickType.OTHER;
            // Matching is by exact class name and does not walk parents: a component generalizing
            // a subclass of C2Component, or a class not parsed, stays OTHER. With several matching
            // generalizations the last one wins.
            for (Element generalization : children(element, "generalization")) {
                XMIClass general = classes.get(generalization.getAttribute("general"));
                if (general != null && general.getName().equals("C2Component")) {
                    type = XMIBrick.BrickType.COMPONENT;
                } else if (general != null && general.getName().equals("C2Connector")) {
                    type = XMIBrick.BrickType.CONNECTOR;
                }
            }
            List<XMIPort> ports = new ArrayList<>();
            for (Element attribute : children(element, "ownedAttribute")) {
                String name = attribute.getAttribute("name");
                // Only ports named top or bottom in any letter case are kept; for example "Top"
                // becomes Domain.TOP through toUpperCase, and other ports and attributes are
                // dropped.
                if (attribute.getAttribute("xmi:type").equals("uml:Port")
                        && (name.equalsIgnoreCase("top") || name.equalsIgnoreCase("bottom"))) {
                    // A port whose type is not a parsed interface gets a null interface.
                    ports.add(new XMIPort(XMIPort.Domain.valueOf(name.toUpperCase()),
                            interfaces.get(attribute.getAttribute("type"))));
                }
            }
            bricks.add(new XMIBrick(element.getAttribute("xmi:id"), element.getAttribute("name"), type, ports));
        }
        return bricks;
    }

    /**
     * A dependency between two bricks: the client is the bottom brick, the supplier the top one.
     */
    public static List<XMILink> parseXMILinks(NodeList nodeList) {
        // Bricks are reparsed from the same nodes and indexed by id; with a duplicate id the later
        // brick replaces the earlier one.
        Map<String, XMIBrick> bricks = new LinkedHashMap<>();
        parseXMIBricks(nodeList).forEach(brick -> bricks.put(brick.getId(), brick));

        List<XMILink> links = new ArrayList<>();
        for (Element element : elementsOfType(nodeList, "uml:Dependency")) {
            XMIBrick bottom = bricks.get(element.getAttribute("client"));
            XMIBrick top = bricks.get(element.getAttribute("supplier"));
            // A dependency whose client or supplier is not a uml:Component, such as one between
            // two classes, yields no link.
            if (top != null && bottom != null) {
                links.add(new XMILink(top, bottom));
            }
        }
        return links;
    }

    private static Map<String, XMIClass> classesById(NodeList nodeList) {
        Map<String, XMIClass> classes = new LinkedHashMap<>();
        // Two passes: every class is created before any parent is set, so a generalization may
        // name a class defined later in the file.
        List<Element> elements = elementsOfType(nodeList, "uml:Class");
        elements.forEach(element -> classes.put(element.getAttribute("xmi:id"), new XMIClass(element.getAttribute("name"))));
        for (Element element : elements) {
            for (Element generalization : children(element, "generalization")) {
                // Each generalization overwrites the parent, so the last one wins, and one naming
                // an unknown id sets the parent to null.
                classes.get(element.getAttribute("xmi:id")).setParent(classes.get(generalization.getAttribute("general")));
            }
        }
        return classes;
    }

    /**
     * Each node is cast to Element, which holds for lists from getNodeListFromFile since
     * getElementsByTagName returns only elements; a node lacking xmi:type matches no type.
     */
    private static List<Element> elementsOfType(NodeList nodeList, String xmiType) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            if (element.getAttribute("xmi:type").equals(xmiType)) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Only direct child elements with exactly this tag are returned, so the parameters of one
     * operation never mix with those of another.
     */
    private static List<Element> children(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(tagName)) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
