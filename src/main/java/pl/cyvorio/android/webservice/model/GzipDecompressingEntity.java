package pl.cyvorio.android.webservice.model;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipDecompressingEntity extends HttpEntityWrapper {

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    /**
     * Each call wraps the underlying stream afresh, so the body is decompressed only as it is
     * read.
     */
    @Override
    public InputStream getContent()
            throws IOException {

        final InputStream wrappedin = wrappedEntity.getContent();
        // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
        // gzip fails here with an IOException.
        return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }

}
