/*
 * Generates one class per connector under connectors/<lower-case name>. It gathers the connectors
 * linked directly above this one and builds a comma-separated list of filled reference templates
 * and a comma-separated list of their lower-case names. It then substitutes both lists and the
 * connector's name into the connector template.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIBrick;
import xmiParser.xmiObjects.XMILink;

public class ConnectorCreator extends AbstractCreator {

        private static final Path connectorTemplatePath =
                Paths.get(templateFolderPath + "/bricks/connectors/Connector.template");

        private static final Path connectorTopConnPath =
                Paths.get(templateFolderPath + "/bricks/connectors/ConnectorTopRef.template");

        public static void createConnectorFromTemplate(Path projectDir, XMIBrick connector, List<XMILink> links) {
            String connectorName = connector.getName();
            Path javaFolder = Paths.get(projectDir.toString() + "/src/main/java/connectors");
            Path connectorRoot = FileUtil.createDirectory(javaFolder, connectorName.toLowerCase());

            FileUtil.createNewJavaFile(connectorRoot, connectorName,
                    createJavaCodeFromTemplateForConnector(connector, links));
        }

        private static String createJavaCodeFromTemplateForConnector(XMIBrick connector, List<XMILink> links) {
            List<String> baseTemplateText = FileUtil.getFileContentsAsStringList(connectorTemplatePath);
            List<String> connRefTemplateText = FileUtil.getFileContentsAsStringList(connectorTopConnPath);

            // Keeps only links with this connector at the bottom and another connector at the top,
            // so components above it are ignored. The list keeps link order and repeats a name if
            // two links share it.
            List<String> linkRefs = links.stream()
                    .filter(l -> l.getBottom().getId().equals(connector.getId()))
                    .filter(l -> l.getTop().getBrickType().equals(XMIBrick.BrickType.CONNECTOR))
                    .map(l -> l.getTop().getName())
                    .collect(Collectors.toList());

            String argsNamed = "";
            String argsParent = "";

            // beginning suppresses the separator before the first entry. For example, tops "BusA"
            // and "BusB" give argsParent "busa,busb" and two reference blocks separated by ", ".
            // With no linked connectors, both strings stay empty.
            boolean beginning = true;
            for(String link : linkRefs) {
                if(!beginning) {
                    argsNamed = argsNamed.concat(", ");
                }

                // CONNECTOR_REF_NAME takes the name as written and connector_ref its fully
                // lower-cased form, unlike the first-letter-only lowering the other creators use.
                argsNamed = argsNamed.concat(connRefTemplateText
                    .stream()
                    .map(template -> template.replace("CONNECTOR_REF_NAME", link))
                    .map(template -> template.replace("connector_ref", link.toLowerCase()))
                    .collect(Collectors.joining("")));

                argsParent = argsParent.concat((beginning ? "" : ",") + link.toLowerCase());

                beginning = false;
            }

            String finalArgsNamed = argsNamed;
            String finalArgsParent = argsParent;

            // The lower-case placeholders stay distinct from the upper-case ones because
            // String.replace matches case exactly.
            return baseTemplateText
                .stream()
                .map(template -> template.replace("connector_name", connector.getName().toLowerCase()))
                .map(template -> template.replace("TOP_CONNECTOR_REFS_NAMED", finalArgsNamed))
                .map(template -> template.replace("top_connector_refs", finalArgsParent))
                .map(template -> template.replace("CONNECTOR_NAME", connector.getName()))
                .collect(Collectors.joining("\n"));
        }
}
