/*
 * Generates the application runner class. It loads three templates and fills one argument block
 * and one add-brick block per brick, connectors first and components after. It then substitutes
 * the joined results and the project name into the main template, and writes
 * runner/<ProjectName>ApplicationRunner under src/main/java.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import xmiParser.xmiObjects.XMIBrick;

public class ApplicationRunnerCreator extends AbstractCreator {

    private static final Path appTemplatePath = Paths.get(templateFolderPath + "/application/Application.template");

    private static final Path appArgsTemplatePath = Paths.get(templateFolderPath + "/application/ApplicationArgs.template");
    private static final Path appBrickTemplatePath = Paths.get(templateFolderPath + "/application/AddBrickTemplate.template");

    public static void createApplicationFromTemplate(Path projectDir, String projectName, List<XMIBrick> bricks) {
        Path javaFolder = Paths.get(projectDir.toString() + "/src/main/java");
        Path runnerRoot = FileUtil.createDirectory(javaFolder, "runner");

        FileUtil.createNewJavaFile(runnerRoot, projectName + "ApplicationRunner",
                createJavaCodeFromTemplateForApplication(projectName, bricks));
    }
    private static String createJavaCodeFromTemplateForApplication(String projectName, List<XMIBrick> bricks) {
        List<String> appTemplateText = FileUtil.getFileContentsAsStringList(appTemplatePath);
        List<String> appArgsTemplateText = FileUtil.getFileContentsAsStringList(appArgsTemplatePath);
        List<String> addBrickTemplateText = FileUtil.getFileContentsAsStringList(appBrickTemplatePath);

        // DEPENDENCIES is always replaced with this empty string.
        String dependencies = "";
        String args = "";
        String addBricks = "";

        List<XMIBrick> connectors = bricks.stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.CONNECTOR))
                .collect(Collectors.toList());

        List<XMIBrick> components = bricks.stream()
                .filter(b -> b.getBrickType().equals(XMIBrick.BrickType.COMPONENT))
                .collect(Collectors.toList());

        // Connectors are emitted before components; inside each group the brick list's order is
        // kept.
        for(XMIBrick connector : connectors) {
            // BRICK_NAME gets the name as written and brick_name the same name with a lower-case
            // first letter, e.g. "PumpLink" gives "pumpLink". The name must be non-empty, because
            // substring(0, 1) throws otherwise. Each brick's argument lines are joined by newlines
            // and appended with no separator after them.
            args = args.concat(appArgsTemplateText
                    .stream()
                    .map(a -> a.replace("BRICK_NAME", connector.getName()))
                    .map(a -> a.replace("brick_name",
                            connector.getName().substring(0, 1).toLowerCase() + connector.getName().substring(1)))
                    .collect(Collectors.joining("\n")));

            // Each registration block ends with a newline, so consecutive bricks start on fresh
            // lines.
            addBricks = addBricks.concat(addBrickTemplateText
                    .stream()
                    .map(b -> b.replace("brick_name",
                            connector.getName().substring(0, 1).toLowerCase() + connector.getName().substring(1)))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        for(XMIBrick component : components) {
            args = args.concat(appArgsTemplateText
                    .stream()
                    .map(a -> a.replace("BRICK_NAME", component.getName()))
                    .map(a -> a.replace("brick_name",
                            component.getName().substring(0, 1).toLowerCase() + component.getName().substring(1)))
                    .collect(Collectors.joining("\n")));

            addBricks = addBricks.concat(addBrickTemplateText
                    .stream()
                    .map(b -> b.replace("brick_name",
                            component.getName().substring(0, 1).toLowerCase() + component.getName().substring(1)))
                    .collect(Collectors.joining("\n")) + "\n");
        }

        // Effectively final copies are needed because the lambdas below cannot capture the
        // reassigned locals.
        String finalArgs = args;
        String finalAddBricks = addBricks;

        // Replacements run in this order on each template line, and later steps also scan text
        // that earlier steps inserted. ARGS content is therefore still searched for ADD_BRICKS,
        // while the inserted brick blocks are never searched for ARGS.
        return appTemplateText
            .stream()
            .map(a -> a.replace("DEPENDENCIES", dependencies))
            .map(a -> a.replace("PROJECT_NAME", projectName))
            .map(a -> a.replace("ARGS", finalArgs))
            .map(a -> a.replace("ADD_BRICKS", finalAddBricks))
            .collect(Collectors.joining("\n"));
    }
}
