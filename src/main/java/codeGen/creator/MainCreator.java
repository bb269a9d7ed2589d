/*
 * Builds a project's main Java class by filling the Main template with the project name and
 * writing it under src/main/java, named after the project.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public class MainCreator extends AbstractCreator {
    private static final Path appTemplatePath = Paths.get(templateFolderPath + "/Main.template");

    public static void createMainAppFromTemplate(Path projectDir, String projectName) {
        Path javaFolder = Paths.get(projectDir.toString() + "/src/main/java");
        FileUtil.createNewJavaFile(javaFolder, projectName, createJavaCodeFromTemplateForMainApplication(projectName));
    }

    private static String createJavaCodeFromTemplateForMainApplication(String projectName) {
        List<String> templateLines = FileUtil.getFileContentsAsStringList(appTemplatePath);
        // Replacement is case-sensitive, so for "MyApp" PROJECT_NAME becomes MyApp and
        // project_name becomes myapp; lines are rejoined with "\n", leaving no trailing newline.
        return templateLines.stream()
            .map(p -> p.replace("PROJECT_NAME", projectName))
            .map(p -> p.replace("project_name", projectName.toLowerCase()))
            .collect(Collectors.joining("\n"));
    }
}
