/*
 * Rewrites each given file so that a header text, read once as UTF-8 from a separate file,
 * replaces every line above the first line starting with a marker. replaceHeader stages each
 * rewrite in a FileReplacer's temporary file, and no original changes until commit swaps in every
 * staged file in turn. On failure, rollback deletes every staged file recorded so far.
 */
package org.ixrotia.util.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Replace a specific comment header with a substitute.
 * 
 */
public class HeaderReplacer {

    private String m_replacementText;

    private String m_before;

    private String m_after;

    private ArrayList<FileReplacer> m_replacements = new ArrayList<FileReplacer>();

    private static final String NEWLINE = System.getProperty("line.separator");

    public HeaderReplacer(String headerFileLocation, String before, String after) {
        try {
            m_replacementText = streamToString(new FileInputStream(headerFileLocation));
        } catch (Exception e) {
            throw new RuntimeException("Could not read header file");
        }
        m_before = before;
        m_after = after;
    }

    /**
     * Registers the FileReplacer before checking the configuration, so even a file rejected here
     * has its temp file deleted by a later rollback.
     */
    public void replaceHeader(File file) throws IOException {
        FileReplacer replacer = new FileReplacer(file);
        m_replacements.add(replacer);

        // Only the 'before' mode is accepted; both modes set, or neither, lands in the final
        // branch.
        if (m_before == null && m_after != null) {
            throw new RuntimeException("Header replacement AFTER a segment of text is not supported");
        } else if (m_after == null && m_before != null) {
            replaceBefore(m_before, replacer);
        } else {
            throw new RuntimeException("Either 'after' or 'before' (but not both) must be defined");
        }
    }

    public int getCommitSize() {
        return m_replacements.size();
    }

    public void commit() {
        for (FileReplacer r : m_replacements) {
            r.commit();
        }
    }

    public void rollback() {
        for (FileReplacer r : m_replacements) {
            r.rollback();
        }
    }

    private void replaceBefore(String mark, FileReplacer replacer) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(replacer.getReadStream()));
        PrintWriter writer = new PrintWriter(replacer.getWriteStream());

        boolean wroteHeader = false;
        String line;
        while ((line = reader.readLine()) != null) {
            if (!wroteHeader) {
                if (line.startsWith(mark)) {
                    writer.append(m_replacementText);
                    writer.append(NEWLINE);
                    writer.println(line);
                    wroteHeader = true;
                }
            } else {
                writer.println(line);
            }
        }
        writer.close();
        reader.close();
        // PrintWriter reports I/O failures only through checkError, so it is checked after close
        // has flushed.
        if (writer.checkError()) {
            throw new IOException("Could not write the new content of " + replacer.getFile());
        }

        // On a missing marker the temp file is left holding nothing, and only rollback removes it.
        if (!wroteHeader) {
            throw new RuntimeException("Did not find text marker '" + mark + "' in " + replacer.getFile());

        }

    }

    /**
     * Copy the contents of an input stream to a string for processing.
     * 
     */
    private static String streamToString(InputStream stream) {
        StringBuffer out = new StringBuffer();
        char[] b = new char[4096];
        int n;
        try {
            // The header is decoded as UTF-8, while target files are read with the platform
            // default charset.
            Reader reader = new InputStreamReader(stream, "UTF-8");
            while ((n = reader.read(b)) != -1) {
                out.append(b, 0, n);
            }
            stream.close();
        } catch (Exception e) {
            throw new RuntimeException("Could not read string!", e);
        }
        return out.toString();
    }
}
