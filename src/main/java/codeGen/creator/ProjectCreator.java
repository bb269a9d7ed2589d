/*
 * Creates a fresh folder named projectName under targetPath. Any previous folder of that name is
 * deleted, the folder is created again, and the skeleton tree from
 * src/main/resources/projectSkeleton below the working directory is copied into it.
 */
package codeGen.creator;

import codeGen.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;

public class ProjectCreator extends AbstractCreator {

    public static Path setupProject(Path targetPath, String projectName) {

        final Path skeletonPath = Paths.get(System.getProperty("user.dir") +
                "/src/main/resources/projectSkeleton");

        final Path path = Paths.get(targetPath + "/" + projectName);

        // Deleting first is needed because createDirectory fails on an existing folder.
        if (path.toFile().exists()) {
            FileUtil.deleteAllFilesStartingAtDir(path);
        }

        Path projectPath = FileUtil.createDirectory(targetPath, projectName);

        if (!FileUtil.copyFileHierarchy(skeletonPath, projectPath)) {
            throw new IllegalStateException("Could not copy the project skeleton " + skeletonPath);
        }

        return projectPath;
    }

}
