/*
 * Command-line entry point that turns an XMI model into a generated project. It parses the file
 * once into a node list, derives the project name and creates the project folder. It then hands
 * bricks, links and message classes to the creator classes, each of which writes files under the
 * same project path. Components and connectors are both filtered from one parsed brick list, and
 * each component and connector receives the full link list so it can find its neighbours.
 */
package codeGen.calteTixGen;

import codeGen.creator.ApplicationRunnerCreator;
import codeGen.creator.ComponentCreator;
import codeGen.creator.ConnectorCreator;
import codeGen.creator.GradleSettingsCreator;
import codeGen.creator.MainCreator;
import codeGen.creator.MessageCreator;
import codeGen.creator.ModuleCreator;
import codeGen.creator.ProjectCreator;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.NodeList;

import xmiParser.XMIParser;
import xmiParser.xmiObjects.XMIBrick;
import xmiParser.xmiObjects.XMIClass;
import xmiParser.xmiObjects.XMILink;

public class CodeGenerator {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: java -cp target/classes codeGen.calteTixGen.CodeGenerator <model.xmi> <output folder>");
            return;
        }
        createCodeBase(args[0], Paths.get(args[1]));
    }

    public static void createCodeBase(String xmiPath, Path rootPath) {
        NodeList nodeList = XMIParser.getNodeListFromFile(xmiPath);

        // The project name is the file name up to its first dot, e.g. "plant.v2.xmi" gives
        // "plant".
        String projectName = Paths.get(xmiPath).getFileName().toString().split("\\.")[0];

        // The returned path is the root that every later creator writes into.
        Path projectPath = ProjectCreator.setupProject(rootPath, projectName);

        List<XMIBrick> xmiBricks = XMIParser.parseXMIBricks(nodeList);
        List<XMILink> xmiLinks = XMIParser.parseXMILinks(nodeList);

        // CREATE COMPONENTS
        List<XMIBrick> xmiComponents = xmiBricks.stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.COMPONENT))
                .collect(Collectors.toList());

        // Each component gets the full link list so it can look up the connectors above and below
        // it.
        xmiComponents.forEach(component -> {
            ComponentCreator.createComponentFromTemplate(projectPath, component, xmiLinks);
        });

        // CREATE CONNECTORS
        List<XMIBrick> xmiConnectors = xmiBricks.stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.CONNECTOR))
                .collect(Collectors.toList());

        xmiConnectors.forEach(connector -> {
            ConnectorCreator.createConnectorFromTemplate(projectPath, connector, xmiLinks);
        });

        // CREATE MESSAGES
        List<XMIClass> xmiMessages = XMIParser.parseClassInfo(nodeList);

        // MessageCreator skips classes without a C2Request or C2Notification parent, so not every
        // parsed class yields a file.
        for (XMIClass xmiMessage : xmiMessages) {
            MessageCreator.createMessageFromTemplate(projectPath, xmiMessage);
        }

        // CREATE MODULE
        ModuleCreator.createModuleFromTemplate(projectPath, projectName, xmiBricks);

        // CREATE APPLICATION
        ApplicationRunnerCreator.createApplicationFromTemplate(projectPath, projectName, xmiBricks);
        MainCreator.createMainAppFromTemplate(projectPath, projectName);

        // CREATE ROOT GRADLE
        GradleSettingsCreator.createGradleSettingsFileForProject(projectPath, projectName);
    }
}
