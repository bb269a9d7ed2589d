/*
 * Generates the Java source of a project module from text templates and writes it as projectName +
 * "Module.java" under src/main/java/modules. createModuleFromTemplate prepares the target folder
 * and passes the text built by createJavaCodeFromTemplateForModule to FileUtil. That builder
 * expands, for each connector brick, one singleton block and one import block, and for each
 * component brick, one binding block and one import block. It then pastes the accumulated strings
 * into the placeholders of the module template.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIBrick;

public class ModuleCreator extends AbstractCreator {

    /**
     * Template locations are resolved against the inherited templateFolderPath. Each template file
     * must exist, because the reader returns null for a missing file and the stream calls below
     * would then throw.
     */
    private static final Path moduleTemplatePath = Paths
            .get(templateFolderPath + "/modules/Module.template");

    private static final Path singletonTemplatePath = Paths
            .get(templateFolderPath + "/modules/Singleton.template");

    private static final Path bindingTemplatePath = Paths
            .get(templateFolderPath + "/modules/Binding.template");

    private static final Path importTemplatePath = Paths
            .get(templateFolderPath + "/modules/ConnectorImport.template");

    private static final Path componentImportTemplatePath = Paths
            .get(templateFolderPath + "/modules/ComponentImport.template");

    public static void createModuleFromTemplate(Path projectDir, String projectName,
                                                List<XMIBrick> bricks) {

        // The modules folder is made with Files.createDirectory, so src/main/java must already
        // exist and modules must not. Otherwise the helper returns null and the file call receives
        // a null folder.
        final Path javaFolder = Paths
                .get(projectDir.toString() + "/src/main/java");

        final Path modulesRoot = FileUtil
                .createDirectory(javaFolder, "modules");

        FileUtil.createNewJavaFile(modulesRoot, projectName + "Module",
                createJavaCodeFromTemplateForModule(projectName, bricks));
    }

    private static String createJavaCodeFromTemplateForModule(
            String projectName,
            List<XMIBrick> bricks) {

        final List<String> moduleTemplateText = FileUtil.getFileContentsAsStringList(
                moduleTemplatePath);

        final List<String> singletonTemplateText = FileUtil.getFileContentsAsStringList(
                singletonTemplatePath);

        final List<String> bindingTemplateText = FileUtil.getFileContentsAsStringList(
                bindingTemplatePath);

        final List<String> importTemplateText = FileUtil.getFileContentsAsStringList(
                importTemplatePath);

        final List<String> componentTemplateText = FileUtil.getFileContentsAsStringList
                (componentImportTemplatePath);

        //avoiding null
        String dependencies = "";
        String singletons = "";
        String bindings = "";

        // Only CONNECTOR and COMPONENT bricks are used; bricks of any other type add nothing to
        // the module.
        List<XMIBrick> connectors = bricks
                .stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.CONNECTOR))
                .collect(Collectors.toList());

        System.out.println(connectors.size());

        for (XMIBrick connector : connectors) {

            // Each expansion ends with a newline plus two tabs, so the next block starts two tabs
            // in. With the one-line template bind(CONNECTOR_NAME) and connectors A and B, the
            // result is bind(A), newline, tabs, bind(B), newline, tabs.
            singletons = singletons.concat(singletonTemplateText
                    .stream()
                    .map(s -> s.replace("CONNECTOR_NAME", connector.getName()))
                    .collect(Collectors.joining("\n")) + "\n\t\t");

            // Lowercase name is replaced before uppercase NAME. The inserted lowercase text cannot
            // contain NAME, so the second pass only touches the template's own placeholder.
            // Connector imports come before component imports.
            dependencies = dependencies.concat(importTemplateText
                    .stream()
                    .map(i -> i.replace("name", connector.getName().toLowerCase()))
                    .map(i -> i.replace("NAME", connector.getName()))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        List<XMIBrick> components = bricks
                .stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.COMPONENT))
                .collect(Collectors.toList());

        for (XMIBrick component : components) {

            bindings = bindings.concat(bindingTemplateText
                    .stream()
                    .map(s -> s.replace("COMPONENT_NAME", component.getName()))
                    .collect(Collectors.joining("\n")) + "\n\t\t");

            dependencies = dependencies.concat(componentTemplateText
                    .stream()
                    .map(i -> i.replace("name", component.getName().toLowerCase()))
                    .map(i -> i.replace("NAME", component.getName()))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        // Lambdas may capture only effectively final locals, and the accumulators are reassigned
        // in the loops, so these copies are needed.
        final String finalSingletons = singletons;
        final String finalBindings = bindings;
        final String finalDependencies = dependencies;

        // Placeholders are replaced one after another on every template line, so a later
        // placeholder is also replaced inside text inserted by an earlier one. The lines are then
        // rejoined with newlines.
        return moduleTemplateText
                .stream()
                .map(m -> m.replace("DEPENDENCIES", finalDependencies))
                .map(m -> m.replace("PROJECT_NAME", projectName))
                .map(m -> m.replace("SINGLETONS", finalSingletons))
                .map(m -> m.replace("BINDINGS", finalBindings))
                .collect(Collectors.joining("\n"));
    }
}
