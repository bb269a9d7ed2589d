/*
 * Writes the project's Gradle settings file: it loads the settings template, replaces each
 * PROJECT_NAME with the project name and joins the lines with newlines.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

public class GradleSettingsCreator extends AbstractCreator {

    private static final Path settingsTemplatePath =
            Paths.get(templateFolderPath + "/GradleSettings.template");

    /**
     * CodeGenerator calls this last, after all sources are generated.
     */
    public static void createGradleSettingsFileForProject(Path projectDir, String projectName) {
        FileUtil.createGradleSettingsFile(projectDir, createGradleSettingsContent(projectName));
    }

    private static String createGradleSettingsContent(String projectName) {
        return FileUtil.getFileContentsAsStringList(settingsTemplatePath)
                .stream()
                .map(s -> s.replace("PROJECT_NAME", projectName))
                .collect(Collectors.joining("\n"));
    }
}
