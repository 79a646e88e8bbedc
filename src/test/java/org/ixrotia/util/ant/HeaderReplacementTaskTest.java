package org.ixrotia.util.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HeaderReplacementTaskTest {

    private static final String HEADER = "/* New header */";

    @TempDir
    Path m_dir;

    private HeaderReplacementTask task(String before) throws Exception {
        Path header = Files.writeString(m_dir.resolve("header.txt"), HEADER);
        Project project = new Project();
        project.init();
        HeaderReplacementTask task = new HeaderReplacementTask();
        task.setProject(project);
        task.setFile(header.toString());
        task.setBefore(before);
        FileSet files = new FileSet();
        files.setDir(m_dir.toFile());
        files.setIncludes("*.java");
        task.addFileSet(files);
        return task;
    }

    private Path source(String name, String content) throws Exception {
        return Files.writeString(m_dir.resolve(name), content);
    }

    @Test
    public void replacesHeaderOfEveryFile() throws Exception {
        Path a = source("A.java", "/* Old header */\npackage a;\nclass A {}\n");
        Path b = source("B.java", "// old\n// header\npackage b;\n");
        task("package").execute();
        String nl = System.lineSeparator();
        assertEquals(HEADER + nl + "package a;" + nl + "class A {}" + nl, Files.readString(a));
        assertEquals(HEADER + nl + "package b;" + nl, Files.readString(b));
    }

    @Test
    public void missingMarkerRollsBackEveryFile() throws Exception {
        String withMarker = "/* Old header */\npackage a;\n";
        Path a = source("A.java", withMarker);
        Path b = source("B.java", "class B {}\n");
        assertThrows(BuildException.class, () -> task("package").execute());
        assertEquals(withMarker, Files.readString(a));
        assertEquals("class B {}\n", Files.readString(b));
        assertEquals(3, m_dir.toFile().list().length, "no temp file left");
    }

    @Test
    public void afterIsRefused() throws Exception {
        source("A.java", "package a;\n");
        HeaderReplacementTask task = task(null);
        task.setAfter("package");
        BuildException e = assertThrows(BuildException.class, task::execute);
        assertTrue(e.getMessage().contains("AFTER a segment of text is not supported"));
    }
}
