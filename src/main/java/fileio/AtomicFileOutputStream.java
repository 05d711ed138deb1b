package fileio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes to a temporary file beside the destination; commit() verifies it and moves it into
 * place, and closing without a commit deletes it, so the destination is never left half written.
 */
public class AtomicFileOutputStream extends FilterOutputStream {

    public interface Verifier {
        void verify(File file) throws IOException;
    }

    private final File destination;
    private final File temporary;
    private Verifier verifier;
    private boolean closed;
    private boolean committed;

    public AtomicFileOutputStream(File destination) throws IOException {
        this(destination, new File(destination.getPath() + ".tmp"));
    }

    private AtomicFileOutputStream(File destination, File temporary) throws IOException {
        super(new FileOutputStream(temporary));
        this.destination = destination;
        this.temporary = temporary;
    }

    public void setVerifier(Verifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    /** Closes the stream, verifies the written file and renames it to the destination. */
    public void commit() throws IOException {
        closeStream();
        if (verifier != null) {
            verifier.verify(temporary);
        }
        if (destination.exists() && !destination.delete()) {
            throw new IOException("Cannot replace " + destination);
        }
        if (!temporary.renameTo(destination)) {
            throw new IOException("Cannot rename " + temporary + " to " + destination);
        }
        committed = true;
    }

    @Override
    public void close() throws IOException {
        closeStream();
        if (!committed) {
            temporary.delete();
        }
    }

    private void closeStream() throws IOException {
        if (!closed) {
            closed = true;
            super.close();
        }
    }
}
