/*
 * Generates a project from the example model into a temporary directory, compiles the generated
 * sources in process against the test class path, loads the classes and starts the generated
 * application through its Guice module.
 */
package codeGen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorSystem;

import codeGen.calteTixGen.CodeGenerator;
import codeGen.util.FileUtil;

import com.google.inject.Injector;

import guiceHelper.AbstractActorProviderModule;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Test;

public class CodeGeneratorTest {

    @Test
    public void theExampleModelGeneratesAProjectThatCompilesAndStarts() throws Exception {
        Path out = Files.createTempDirectory("codegen");
        CodeGenerator.createCodeBase("examples/TicketShop.xmi", out);

        List<File> sources;
        try (Stream<Path> walk = Files.walk(out)) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList());
        }
        // The example model is expected to yield 15 Java files.
        assertEquals(15, sources.size());

        Path classes = Files.createDirectory(out.resolve("classes"));
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null);
        // The running JVM's class path lets the generated code see the runtime library;
        // getSystemJavaCompiler needs a JDK and returns null on a plain JRE.
        boolean compiled = compiler.getTask(null, files, diagnostics,
                List.of("-classpath", System.getProperty("java.class.path"), "-d", classes.toString()),
                null, files.getJavaFileObjectsFromFiles(sources)).call();
        // The collected diagnostics become the failure message.
        assertTrue(diagnostics.getDiagnostics().toString(), compiled);

        // The test's own loader is the parent, so generated classes share the runtime's types and
        // the cast to AbstractActorProviderModule succeeds.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader())) {
            Injector injector = ((AbstractActorProviderModule) loader.loadClass("modules.TicketShopModule")
                    .getConstructor().newInstance()).getInjector();
            Object runner = injector.getInstance(loader.loadClass("runner.TicketShopApplicationRunner"));
            // start is called reflectively because the runner type exists only in the generated
            // code; its list must hold 5 elements for this model.
            assertEquals(5, ((List<?>) runner.getClass().getMethod("start").invoke(runner)).size());
            // Terminated so the actor system's threads do not outlive the test.
            injector.getInstance(ActorSystem.class).terminate();
        }
        // Runs only when everything above passed; after a failure the temporary directory stays.
        FileUtil.deleteAllFilesStartingAtDir(out);
    }
}
