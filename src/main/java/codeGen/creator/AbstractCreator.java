/*
 * Holds the template folder that all creators share, resolved against the working directory.
 */
package codeGen.creator;

import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class AbstractCreator {

    protected static final Path templateFolderPath =
            Paths.get(System.getProperty("user.dir") + "/src/main/resources/templates");
}
