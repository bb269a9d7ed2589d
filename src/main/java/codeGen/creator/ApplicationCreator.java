/*
 * Generates the Java source of a project's application class from text templates. The public entry
 * point creates a modules directory under src/main/java and writes a file named after the project,
 * whose text comes from the private builder. The builder reads four templates and expands the
 * three per-brick ones once for each connector and then once for each component. It then splices
 * the joined results into the placeholders of the main application template.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIBrick;

public class ApplicationCreator extends AbstractCreator{

    /**
     * The paths are resolved once, when the class loads, from the inherited templateFolderPath;
     * all four templates are read again on every build.
     */
    private static final Path appTemplatePath = Paths.get(templateFolderPath + "/application/Application.template");
    private static final Path appArgsTemplatePath = Paths.get(templateFolderPath + "/application/ApplicationArgs.template");
    private static final Path appDependTemplatePath = Paths.get(templateFolderPath + "/application/ApplicationDependency.template");
    private static final Path appBrickTemplatePath = Paths.get(templateFolderPath + "/application/AddBrickTemplate.template");

    public static void createApplicationFromTemplate(Path projectDir, String projectName, List<XMIBrick> bricks) {
        Path javaFolder = Paths.get(projectDir.toString() + "/src/main/java");
        Path modulesRoot = FileUtil.createDirectory(javaFolder, "modules");
        FileUtil.createNewJavaFile(modulesRoot, projectName, createJavaCodeFromTemplateForApplication(projectName, bricks));
    }

    private static String createJavaCodeFromTemplateForApplication(String projectName, List<XMIBrick> bricks) {
        List<String> appTemplateText = FileUtil.getFileContentsAsStringList(appTemplatePath);
        List<String> appArgsTemplateText = FileUtil.getFileContentsAsStringList(appArgsTemplatePath);
        List<String> appDependTemplateText = FileUtil.getFileContentsAsStringList(appDependTemplatePath);
        List<String> addBrickTemplateText = FileUtil.getFileContentsAsStringList(appBrickTemplatePath);

        String dependencies = "";
        String args = "";
        String addBricks = "";

        // Bricks whose type is neither CONNECTOR nor COMPONENT are left out of the output, and all
        // connectors come before any component, whatever the input order.
        List<XMIBrick> connectors = bricks.stream().filter(b -> b.getBrickType().equals(XMIBrick.BrickType.CONNECTOR)).collect(Collectors.toList());
        List<XMIBrick> components = bricks.stream().filter(b -> b.getBrickType().equals(XMIBrick.BrickType.COMPONENT)).collect(Collectors.toList());

        for (XMIBrick connector : connectors) {
            // Here brick_name becomes the name with only its first letter lowered, e.g.
            // OrderService gives orderService; an empty name makes substring(0,1) throw. Unlike
            // the other two pieces, no "\n" is appended after each brick's block.
            args = args.concat(appArgsTemplateText.stream()
                    .map(a -> a.replace("BRICK_NAME", connector.getName()))
                    .map(a -> a.replace("brick_name", connector.getName().substring(0,1).toLowerCase() + connector.getName().substring(1)))
                    .collect(Collectors.joining("\n")));
            // Here brick_name is the fully lowercased name, e.g. OrderService gives orderservice,
            // and it is replaced before BRICK_NAME.
            dependencies = dependencies.concat(appDependTemplateText.stream()
                    .map(d -> d.replace("brick_name", connector.getName().toLowerCase()))
                    .map(d -> d.replace("BRICK_NAME", connector.getName()))
                    .collect(Collectors.joining("\n")) + "\n");
            addBricks = addBricks.concat(addBrickTemplateText.stream()
                    .map(b -> b.replace("brick_name", connector.getName().substring(0,1).toLowerCase() + connector.getName().substring(1)))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        // Repeats the connector expansion unchanged, so both brick kinds produce the same text
        // shape.
        for (XMIBrick component : components) {
            args = args.concat(appArgsTemplateText.stream()
                    .map(a -> a.replace("BRICK_NAME", component.getName()))
                    .map(a -> a.replace("brick_name", component.getName().substring(0,1).toLowerCase() + component.getName().substring(1)))
                    .collect(Collectors.joining("\n")));
            dependencies = dependencies.concat(appDependTemplateText.stream()
                    .map(d -> d.replace("brick_name", component.getName().toLowerCase()))
                    .map(d -> d.replace("BRICK_NAME", component.getName()))
                    .collect(Collectors.joining("\n")) + "\n");
            addBricks = addBricks.concat(addBrickTemplateText.stream()
                    .map(b -> b.replace("brick_name", component.getName().substring(0,1).toLowerCase() + component.getName().substring(1)))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        // Lambdas may only capture effectively final locals, so the reassigned accumulators are
        // copied first.
        String finalArgs = args;
        String finalDependencies = dependencies;
        String finalAddBricks = addBricks;
        // Replacements run in sequence on each line, so inserted text that itself contains a later
        // placeholder such as ARGS or PROJECT_NAME is replaced as well.
        return appTemplateText.stream()
                .map(a -> a.replace("DEPENDENCIES", finalDependencies))
                .map(a -> a.replace("PROJECT_NAME", projectName))
                .map(a -> a.replace("ARGS", finalArgs))
                .map(a -> a.replace("ADD_BRICKS", finalAddBricks))
                .collect(Collectors.joining("\n"));

    }
}
