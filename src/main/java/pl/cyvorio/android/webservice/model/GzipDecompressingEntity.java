package pl.cyvorio.android.webservice.model;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipDecompressingEntity extends HttpEntityWrapper {

    private InputStream content;

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    /**
     * The first call wraps the underlying stream, so the body is decompressed only as it is read;
     * later calls return the same stream, as HttpClient asks for it again to close it after the
     * body was read.
     */
    @Override
    public InputStream getContent()
            throws IOException {

        if (content == null) {
            final InputStream wrappedin = wrappedEntity.getContent();
            // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
            // gzip fails here with an IOException.
            content = new GZIPInputStream(wrappedin);
        }
        return content;
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }

}
