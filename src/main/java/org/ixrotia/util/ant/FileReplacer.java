package org.ixrotia.util.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Generate a new file with temporary name & location, and then "commit" that new
 * version to replace the old version.  Handles notions of commit and rollback.
 */
public class FileReplacer {

    private File m_file;

    private File m_tempFile;

    private FileOutputStream m_output;

    public FileReplacer(File toReplace) {
        m_file = toReplace;
        // The temp file is a hidden sibling, ".<name>.new", in the same directory as the original,
        // so the renames in commit stay within one directory.
        m_tempFile = new File(m_file.getParent(), "." + m_file.getName() + ".new");
        try {
            // Construction creates an empty temp file on disk. A leftover one from an earlier run
            // makes this fail. Only commit (by renaming) or rollback removes it.
            if (!m_tempFile.createNewFile()) {
                throw new RuntimeException("File already exiats:" + m_tempFile);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not create temp file ", e);
        }
    }

    /**
     * Get the read stream on the file.
     */
    public InputStream getReadStream() {
        try {
            return new FileInputStream(m_file);
        } catch (Exception e) {
            throw new RuntimeException("Could not read file " + m_file, e);
        }
    }

    /**
     * Get the write stream that will eventually (on commit) become the new version.
     */
    public OutputStream getWriteStream() {
        try {
            // Only one write stream is allowed per replacer; a second call throws.
            if (m_output != null) {
                throw new RuntimeException("There is an output stream already open for " + m_tempFile);
            }
            m_output = new FileOutputStream(m_tempFile);
            return m_output;
        } catch (Exception e) {
            throw new RuntimeException("Could not create temp file for writing " + m_file, e);
        }
    }

    /**
     * Get the original file.
     */
    public File getFile() {
        return m_file;
    }

    /**
     * Replace the original file.
     */
    public void commit() {
        // rename orig out of the way
        File movedFile = new File(m_file.getParent(), "." + m_file.getName() + ".orig");

        // The order matters: move the original aside, rename the new content into place, then
        // delete the moved original. If the second rename fails, both copies stay on disk as the
        // message lists.
        if (!m_file.renameTo(movedFile)) {
            throw new RuntimeException("Could not move original file out of the way!  Aborting");
        }

        if (!m_tempFile.renameTo(m_file)) {
            throw new RuntimeException("Could rename new content to " + m_file + ".  "
                    + "New content is in " + m_tempFile + ", old content is in " + movedFile);
        }

        // Clean up the moved original.
        if (!movedFile.delete()) {
            throw new RuntimeException("Could not clean up temp file containing original content" + movedFile);
        }
    }

    /**
     * Throw away changes.
     */
    public void rollback() {
        try {
            // The write stream is closed before the temp file is deleted. Close errors and the
            // delete result are ignored.
            if (m_output != null) {
                m_output.close();
            }
        } catch (IOException e) {
        }
        // File should not be replaced -- clean up
        m_tempFile.delete();
    }
}
