/*
 * Checks the parser against the example model, the argument check of the generator's main, and
 * that a missing model ends generation before any file is written. The first test pins names, ids,
 * port order, links and class parents of the example model, so editing that file means updating
 * these expectations.
 */
package xmiParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import codeGen.calteTixGen.CodeGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.w3c.dom.NodeList;

import xmiParser.xmiObjects.XMIBrick;
import xmiParser.xmiObjects.XMIClass;
import xmiParser.xmiObjects.XMIPort;

public class XMIParserTest {

    private static final String MODEL = "examples/TicketShop.xmi";

    @Test
    public void readsBricksPortsLinksAndClassesOfTheExampleModel() {
        NodeList nodes = XMIParser.getNodeListFromFile(MODEL);

        // toMap throws on a repeated key, so this also requires brick names to be unique.
        Map<String, XMIBrick> bricks = XMIParser.parseXMIBricks(nodes).stream()
                .collect(Collectors.toMap(XMIBrick::getName, Function.identity()));
        assertEquals(XMIBrick.BrickType.COMPONENT, bricks.get("Booking").getBrickType());
        assertEquals(XMIBrick.BrickType.CONNECTOR, bricks.get("ServiceBus").getBrickType());
        // PaymentGateway generalizes neither C2Component nor C2Connector by name.
        assertEquals(XMIBrick.BrickType.OTHER, bricks.get("PaymentGateway").getBrickType());
        // Ids are taken straight from xmi:id.
        assertEquals("_Booking", bricks.get("Booking").getId());

        List<XMIPort> ports = bricks.get("Booking").getPorts();
        // Ports are checked by position, relying on document order.
        assertEquals(XMIPort.Domain.TOP, ports.get(0).getDomain());
        assertEquals("ReservedNotification", ports.get(0).getXmiInterface().getSupportedMessageClasses().get(0).getName());
        assertEquals(XMIPort.Domain.BOTTOM, ports.get(1).getDomain());
        assertEquals("BookRequest", ports.get(1).getXmiInterface().getSupportedMessageClasses().get(0).getName());
        // The type of ServiceBus's first port does not resolve to a parsed interface, so its
        // interface is null.
        assertNull(bricks.get("ServiceBus").getPorts().get(0).getXmiInterface());

        Set<String> links = XMIParser.parseXMILinks(nodes).stream()
                .map(l -> l.getBottom().getName() + "->" + l.getTop().getName()).collect(Collectors.toSet());
        assertEquals(Set.of("ServiceBus->Inventory", "Booking->ServiceBus", "ClientBus->ServiceBus",
                "ClientBus->Booking", "Kiosk->ClientBus"), links);

        Map<String, XMIClass> classes = XMIParser.parseClassInfo(nodes).stream()
                .collect(Collectors.toMap(XMIClass::getName, Function.identity()));
        assertEquals("C2Request", classes.get("BookRequest").getParent().getName());
        assertEquals("C2Notification", classes.get("BookedNotification").getParent().getName());
        // A class without a generalization keeps a null parent.
        assertNull(classes.get("C2Request").getParent());
    }

    @Test
    public void mainWithTooFewArgumentsPrintsHowToCallIt() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured and restored in finally, so a failure does not leave it
        // redirected.
        System.setOut(new PrintStream(printed));
        try {
            // A single argument counts as too few.
            CodeGenerator.main(new String[] {MODEL});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("Usage: "));
    }

    @Test
    public void aMissingModelFileEndsTheRunNamingItAndWritesNothing() throws Exception {
        Path out = Files.createTempDirectory("codegen");
        try {
            CodeGenerator.createCodeBase("missing/Shop.xmi", out);
            fail("no error for a missing model");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("missing/Shop.xmi"));
        }
        // No file may have been written; the directory is deleted afterwards, which File.delete
        // only does when it is empty.
        assertEquals(0, out.toFile().list().length);
        out.toFile().delete();
    }
}
