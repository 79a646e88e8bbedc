package org.ixrotia.util.ant;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Replace header segments of a specified set of files.  This just wraps and relies on
 * the functionality of HeaderReplacer, exposing it to Ant build scripts.
 */
public class HeaderReplacementTask extends Task {

    /**
     * A HashSet gives no defined order, so files from different filesets are processed in no fixed
     * order.
     */
    private Set<FileSet> m_fileSets = new HashSet<FileSet>();

    private String m_before;

    private String m_after;

    private String m_file;

    /**
     * Add a FileSet to search through.
     * 
     * @param files
     */
    public void addFileSet(FileSet files) {
        m_fileSets.add(files);
    }

    /**
     * Set the "before" element, for replacement.
     * @param before
     */
    public void setBefore(String before) {
        m_before = before;
    }

    /**
     * Set the "after" element, for replacement.
     * @param after
     */
    public void setAfter(String after) {
        m_after = after;
    }

    /**
     * Set the file containing the replacement header text.
     * @param filename
     */
    public void setFile(String filename) {
        m_file = filename;
    }

    @Override
    public void execute() throws BuildException {
        // This is outside the try, so an unreadable header file fails before any temp file exists
        // and needs no rollback.
        HeaderReplacer replacer = new HeaderReplacer(m_file, m_before, m_after);

        try {
            log("Performing replacements...");
            // Every file is first written to its temp file, and nothing is replaced until all
            // succeed. Any failure, including during commit, rolls back, but rollback only deletes
            // temp files, so files already committed stay replaced.
            for (FileSet fs : m_fileSets) {
                DirectoryScanner ds = fs.getDirectoryScanner(getProject());
                File baseDir = ds.getBasedir();
                for (String filename : ds.getIncludedFiles()) {
                    replacer.replaceHeader(new File(baseDir, filename));
                }
            }
            log("Committing " + replacer.getCommitSize() + " changes...");
            replacer.commit();
        } catch (Exception e) {
            log("Error replacing headers.  Rolling back changes...");
            replacer.rollback();
            log("Success rolling back changes.  Throwing failure exception...");
            throw new BuildException(e);
        }

    }

}
