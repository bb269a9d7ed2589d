/*
 * Static file-system helpers that the generators use to create, delete, read and copy files and
 * folders. Caught IOExceptions are turned into a null, false or empty Optional result, sometimes
 * after the stack trace is printed, so callers must check those results. Writes encode text with
 * the platform default charset, while reads decode UTF-8.
 */
package codeGen.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtil {

    /**
     * Returns the new folder dirPath/dirName. It returns null when dirPath is null or creation
     * fails, for example because the folder already exists or its parent is missing.
     */
    public static Path createDirectory(Path dirPath, String dirName) {

        Path newDirPath = null;

        if (dirPath != null) {
            try {
                Path projectFolder = Paths
                        .get(dirPath.toFile().getPath() + "/" + dirName);

                newDirPath = Files
                        .createDirectory(projectFolder);
                System.out.println("Created directory: " + newDirPath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newDirPath;
    }

    /**
     * Removes only a file or an empty directory. A non-empty directory makes deleteIfExists throw,
     * which gives false, and a missing path also yields false.
     */
    public static boolean deleteDirectory(Path dirPath) {
        boolean success;
        try {
            Path projectFolder = Paths
                    .get(dirPath.toFile().getPath());

            success = Files
                    .deleteIfExists(projectFolder);

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Deletes the whole tree at dirPath, including dirPath itself. It returns false when dirPath
     * is null or absent, or when any entry could not be removed; the remaining entries are still
     * attempted.
     */
    public static boolean deleteAllFilesStartingAtDir(Path dirPath) {
        // AtomicBoolean is used because the forEach lambda cannot assign a local variable.
        AtomicBoolean success = new AtomicBoolean(true);

        if (dirPath != null && dirPath.toFile().exists()) {

            try (Stream<Path> walk = Files.walk(dirPath)) {
                // Reverse order puts children before their parents, so each directory is already
                // empty when it is deleted. For example, a, a/b, a/b/c is visited as a/b/c, a/b,
                // a.
                walk
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(f -> {
                            if (!f.delete()) {
                                success.set(false);
                            }
                        });

            } catch (IOException e) {
                e.printStackTrace();
                success.set(false);
            }

        } else {
            success.set(false);
        }
        return success.get();
    }

    /**
     * Returns true only for a readable directory with no entries. A missing path, a plain file or
     * any read error gives false, the same result as a non-empty directory.
     */
    public static boolean isDirEmpty(final Path directory) {
        try {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(
                    directory)) {
                return !dirStream.iterator().hasNext();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes content to dirPath/fileName.java only if that file does not exist yet, and returns
     * its path. An existing file is left untouched and an empty Optional is returned, as also
     * happens when the parent folder is missing.
     */
    public static Optional<Path> createNewJavaFile(Path dirPath, String fileName, String content) {

        boolean success = false;
        Path targetPath = Paths
                .get(dirPath.toString() + "/" + fileName + ".java");

        Path filePath = null;

        if (!Files.exists(targetPath)) {
            try {
                filePath = Files
                        .createFile(targetPath);

                if (filePath.toFile().exists()) {

                    // String.getBytes without an argument uses the platform default charset.
                    Files.write(filePath,
                            content.getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption
                                    .TRUNCATE_EXISTING);

                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success ? Optional.of(filePath) : Optional.empty();
    }

    /**
     * Behaves like createNewJavaFile, but for the fixed file name settings.gradle.
     */
    public static Optional<Path> createGradleSettingsFile(Path dirPath, String content) {

        boolean success = false;
        Path targetPath = Paths
                .get(dirPath.toString() + "/settings.gradle");

        Path filePath = null;

        if (!Files.exists(targetPath)) {
            try {
                filePath = Files
                        .createFile(targetPath);

                if (filePath.toFile().exists()) {

                    Files.write(filePath,
                            content.getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption
                                    .TRUNCATE_EXISTING);

                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success ? Optional.of(filePath) : Optional.empty();
    }

    /**
     * Replaces an existing dirPath/fileName.java by deleting and re-creating it, or falls back to
     * createNewJavaFile when the file is absent.
     */
    public static Optional<Path> overwriteJavaFile(Path dirPath, String fileName, String
            content) {

        boolean success = false;
        Path targetPath = Paths
                .get(dirPath.toString() + "/" + fileName + ".java");

        Path filePath = null;

        if (Files.exists(targetPath)) {

            try {
                Files
                        .delete(targetPath);

                filePath = Files
                        .createFile(targetPath);

                if (filePath.toFile().exists()) {

                    Files.write(filePath,
                            content.getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption
                                    .TRUNCATE_EXISTING);

                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return success ? Optional.of(filePath) : Optional.empty();

        } else {
            return createNewJavaFile(dirPath, fileName, content);
        }
    }

    /**
     * Collectors.joining without a delimiter drops the line breaks, so lines a and b become ab.
     * Returns null when the path is missing, is a directory or cannot be read.
     */
    public static String getFileContentsAsString(Path filePath) {

        String content = null;

        if (Files.exists(filePath) && !Files.isDirectory(filePath)) {
            try (Stream<String> lines = Files.lines(filePath,
                    StandardCharsets.UTF_8)) {

                content = lines.collect(Collectors.joining());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Returns the lines without their terminators, or null under the same conditions as
     * getFileContentsAsString.
     */
    public static List<String> getFileContentsAsStringList(Path filePath) {

        List<String> content = null;

        if (Files.exists(filePath) && !Files.isDirectory(filePath)) {
            try (Stream<String> lines = Files.lines(filePath,
                    StandardCharsets.UTF_8)) {

                content = lines.collect(Collectors.toList());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Copies sourcePath into the directory targetPath under the same file name, replacing any file
     * already there. Both paths must exist, and any failure, including an IOException, gives an
     * empty Optional.
     */
    public static Optional<Path> copyFile(Path sourcePath, Path targetPath) {

        Path path = null;

        if (Files.exists(sourcePath) && Files.exists(targetPath)) {

            try {
                path = Files.copy(sourcePath, Paths
                        .get(targetPath.toString() + "/" + sourcePath.getFileName()),
                        StandardCopyOption.REPLACE_EXISTING);

            } catch (IOException ignored) {
            }
        }
        return path != null ? Optional.of(path) : Optional.empty();
    }

    /**
     * Mirrors the tree at root under targetPath. It returns false if any entry failed, but still
     * continues copying the rest.
     */
    public static boolean copyFileHierarchy(Path root, Path targetPath) {

        AtomicBoolean success = new AtomicBoolean(true);

        try (Stream<Path> stream = Files.walk(root)) {
            // Files.walk lists a directory before its contents, so each folder is created before
            // the files copied into it. Copying a directory creates only an empty folder; its
            // contents arrive through their own entries.
            stream.forEach(sourcePath -> {

                try {
                    // relativize maps root/a/b to a/b, which is placed at targetPath/a/b. Root
                    // itself maps to the empty path, which resolves to targetPath.
                    Path path = targetPath.resolve(root.relativize(sourcePath));
                    Files.copy(sourcePath, path, StandardCopyOption.REPLACE_EXISTING);

                } catch (IOException ex) {
                    success.set(false);
                }
            });

        } catch (IOException e) {
            success.set(false);
        }
        return success.get();
    }
}
