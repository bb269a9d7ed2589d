/*
 * Generates two classes per component: a base class in components/<lower-case name> and an
 * implementation in its impl subpackage. Both are built the same way. getSupportedMessageTypes
 * collects the message classes that the component's ports accept; names ending in Request become
 * request handlers and names ending in Notification become notification handlers, each with a
 * matching import. The joined pieces are then substituted into a base or impl template. Only the
 * impl also gets an import of its base class and the names of the connectors linked above and
 * below it.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIBrick;
import xmiParser.xmiObjects.XMIClass;
import xmiParser.xmiObjects.XMILink;
import xmiParser.xmiObjects.XMIPort;

public class ComponentCreator extends AbstractCreator {

    /**
     * The base and impl generators each load their templates again on every call.
     */
    private static final Path compBaseTemplatePath =
            Paths.get(templateFolderPath + "/bricks/components/ComponentBase.template");

    /**
     * Used for every import in both base and impl, with TYPE filled by requests or notifications
     * and NAME by the message name.
     */
    private static final Path importsPath =
            Paths.get(templateFolderPath + "/bricks/components/ComponentBaseImport.template");

    private static final Path baseReqHandlerPath =
            Paths.get(templateFolderPath + "/bricks/components/ComponentBaseRequestHandler.template");

    private static final Path baseNotifHandlerPath =
            Paths.get(templateFolderPath + "/bricks/components/ComponentBaseNotificationHandler.template");

    private static final Path compImplPath =
            Paths.get(templateFolderPath + "/bricks/components/impl/ComponentImpl.template");

    private static final Path implReqHandlerPath =
            Paths.get(templateFolderPath + "/bricks/components/impl/ComponentImplRequestHandler.template");

    private static final Path implNotifHandlerPath =
            Paths.get(templateFolderPath + "/bricks/components/impl/ComponentImplNotificationHandler.template");

    /**
     * For example, component "Sensor" gives SensorBase in components/sensor and SensorImpl in
     * components/sensor/impl; folders use the lower-case name and files the name as written.
     */
    public static void createComponentFromTemplate(Path projectDir, XMIBrick component, List<XMILink> links) {
        String componentName = component.getName();
        Path javaFolder = Paths.get(projectDir.toString() + "/src/main/java/components");
        Path componentRoot = FileUtil.createDirectory(javaFolder, componentName.toLowerCase());

        FileUtil.createNewJavaFile(componentRoot, componentName + "Base",
                createJavaCodeFromTemplateForComponentBase(component));
        Path implRoot = FileUtil.createDirectory(componentRoot, "impl");

        FileUtil.createNewJavaFile(implRoot, componentName + "Impl",
                createJavaCodeFromTemplateForComponentImpl(component, links));
    }

    private static String createJavaCodeFromTemplateForComponentBase(XMIBrick component){
        List<String> baseTemplateText = FileUtil.getFileContentsAsStringList(compBaseTemplatePath);
        List<String> importTemplateText = FileUtil.getFileContentsAsStringList(importsPath);
        List<String> reqHandlerTemplate = FileUtil.getFileContentsAsStringList(baseReqHandlerPath);
        List<String> notifHandlerTemplate = FileUtil.getFileContentsAsStringList(baseNotifHandlerPath);

        String imports = "";
        String requestHandlers = "";
        String notificationHandlers = "";

        // The loop iterates a HashSet, so handlers and imports appear in hash order rather than
        // port order. A name ending in neither Request nor Notification yields no import and no
        // handler.
        for(String supportedMessage : getSupportedMessageTypes(component)) {
            if(supportedMessage.endsWith("Request")) {
                // Import lines are joined with no separator. TYPE becomes the package segment
                // requests, which matches the folder MessageCreator writes request classes into.
                imports = imports.concat(importTemplateText
                        .stream()
                        .map(i -> i.replace("TYPE", "requests"))
                        .map(i -> i.replace("NAME", supportedMessage))
                        .collect(Collectors.joining()));

                // REQUEST_TYPE takes the class name and request_type its form with a lower-case
                // first letter, e.g. "StartRequest" gives "startRequest". Successive handlers are
                // appended with no newline between them.
                requestHandlers = requestHandlers.concat(reqHandlerTemplate
                        .stream()
                        .map(req -> req.replace("REQUEST_TYPE", supportedMessage))
                        .map(req -> req.replace("request_type",
                                supportedMessage.substring(0, 1).toLowerCase() + supportedMessage.substring(1)))
                        .collect(Collectors.joining("\n")));
            } else if(supportedMessage.endsWith("Notification")) {
                // Notifications use the notifications package, which matches MessageCreator's
                // notification folder.
                imports = imports.concat(importTemplateText
                        .stream()
                        .map(i -> i.replace("TYPE", "notifications"))
                        .map(i -> i.replace("NAME", supportedMessage))
                        .collect(Collectors.joining()));

                notificationHandlers = notificationHandlers.concat(notifHandlerTemplate
                        .stream()
                        .map(notif -> notif.replace("NOTIFICATION_TYPE", supportedMessage))
                        .map(notif -> notif.replace("notification_type",
                                supportedMessage.substring(0, 1).toLowerCase() + supportedMessage.substring(1)))
                        .collect(Collectors.joining("\n")));
            }
        }

        // Copies for lambda capture, since the accumulators above are reassigned.
        String finalImports = imports;
        String finalRequestHandlers = requestHandlers;
        String finalNotificationHandlers = notificationHandlers;

        // Placeholders are replaced in sequence on each line, and later steps also scan text that
        // earlier steps inserted. An inserted handler containing COMPONENT_NAME, for instance,
        // would have it substituted too.
        return baseTemplateText
            .stream()
            .map(template -> template.replace("PACKAGE_NAME", component.getName().toLowerCase()))
            .map(template -> template.replace("DEPENDENCIES", finalImports))
            .map(template -> template.replace("COMPONENT_ID", component.getId()))
            .map(template -> template.replace("COMPONENT_NAME", component.getName()))
            .map(template -> template.replace("REQUEST_HANDLERS", finalRequestHandlers))
            .map(template -> template.replace("NOTIFICATION_HANDLERS", finalNotificationHandlers))
            .collect(Collectors.joining("\n"));
    }

    private static String createJavaCodeFromTemplateForComponentImpl(XMIBrick component, List<XMILink> links){
        List<String> implTemplateText = FileUtil.getFileContentsAsStringList(compImplPath);
        List<String> importTemplateText = FileUtil.getFileContentsAsStringList(importsPath);
        List<String> reqHandlerTemplate = FileUtil.getFileContentsAsStringList(implReqHandlerPath);
        List<String> notifHandlerTemplate = FileUtil.getFileContentsAsStringList(implNotifHandlerPath);

        // The impl starts with an import of its own base class, e.g. "import
        // components.sensor.SensorBase;" and a newline, ahead of the message imports.
        String imports = "import components." + component.getName().toLowerCase() + "." + component.getName().concat("Base;\n");
        String requestHandlers = "";
        String notificationHandlers = "";

        // Same selection and routing as in the base, but using the impl handler templates.
        for(String supportedMessage : getSupportedMessageTypes(component)) {
            if(supportedMessage.endsWith("Request")) {
                imports = imports.concat(importTemplateText
                        .stream()
                        .map(i -> i.replace("TYPE", "requests"))
                        .map(i -> i.replace("NAME", supportedMessage))
                        .collect(Collectors.joining()));

                requestHandlers = requestHandlers.concat(reqHandlerTemplate
                        .stream()
                        .map(req -> req.replace("REQUEST_TYPE", supportedMessage))
                        .map(req -> req.replace("request_type",
                                supportedMessage.substring(0, 1).toLowerCase() + supportedMessage.substring(1)))
                        .collect(Collectors.joining("\n")));
            } else if(supportedMessage.endsWith("Notification")) {
                imports = imports.concat(importTemplateText
                        .stream()
                        .map(i -> i.replace("TYPE", "notifications"))
                        .map(i -> i.replace("NAME", supportedMessage))
                        .collect(Collectors.joining()));

                notificationHandlers = notificationHandlers.concat(notifHandlerTemplate
                        .stream()
                        .map(notif -> notif.replace("NOTIFICATION_TYPE", supportedMessage))
                        .map(notif -> notif.replace("notification_type",
                                supportedMessage.substring(0, 1).toLowerCase() + supportedMessage.substring(1)))
                        .collect(Collectors.joining("\n")));
            }
        }

        // A link whose bottom is this component names the connector above it; findAny picks any
        // one of them when several match.
        Optional<XMILink> topConnectorLink = links.stream()
                .filter(l -> l.getBottom().getId().equals(component.getId())).findAny();

        // Likewise, a link whose top is this component names the connector below it.
        Optional<XMILink> bottomConnectorLink = links.stream()
                .filter(l -> l.getTop().getId().equals(component.getId())).findAny();

        // Without a matching link, the placeholder becomes the literal no-connector.
        String topConnector = topConnectorLink.isPresent() ? topConnectorLink.get().getTop().getName() : "no-connector";
        String bottomConnector = bottomConnectorLink.isPresent() ? bottomConnectorLink.get().getBottom().getName() : "no-connector";

        String finalImports = imports;
        String finalRequestHandlers = requestHandlers;
        String finalNotificationHandlers = notificationHandlers;

        // The impl package gets a .impl suffix, e.g. sensor.impl, which matches the folder created
        // for it.
        return implTemplateText
                .stream()
                .map(template -> template.replace("PACKAGE_NAME", component.getName().toLowerCase() + ".impl"))
                .map(template -> template.replace("DEPENDENCIES", finalImports))
                .map(template -> template.replace("COMPONENT_NAME", component.getName()))
                .map(template -> template.replace("TOP_CONNECTOR", topConnector))
                .map(template -> template.replace("BOTTOM_CONNECTOR", bottomConnector))
                .map(template -> template.replace("REQUEST_HANDLERS", finalRequestHandlers))
                .map(template -> template.replace("NOTIFICATION_HANDLERS", finalNotificationHandlers))
                .collect(Collectors.joining("\n"));
    }

    /**
     * Collects the class names a component accepts. Ports without an interface are skipped. A
     * class counts when its parent's name contains Request and the port is in the BOTTOM domain,
     * or contains Notification and the port is in TOP. Duplicates across ports collapse in the
     * set. Each supported class must have a parent, because its name is read without a null check.
     */
    private static Set<String> getSupportedMessageTypes(XMIBrick brick) {
        Set<String> supportedMessages = new HashSet<>();

        for(XMIPort port : brick.getPorts()) {
            if (port.getXmiInterface() == null) {
                continue;
            }
            for( XMIClass clazz : port.getXmiInterface().getSupportedMessageClasses()) {
                if ((clazz.getParent().getName().contains("Request") && port.getDomain().equals(XMIPort.Domain.BOTTOM))
                    || (clazz.getParent().getName().contains("Notification") && port.getDomain().equals(XMIPort.Domain.TOP))) {
                    supportedMessages.add(clazz.getName());
                }
            }
        }

        return supportedMessages;
    }
}
