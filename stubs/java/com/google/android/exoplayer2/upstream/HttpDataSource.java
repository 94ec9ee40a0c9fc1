// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): an HTTP data source and the exceptions it throws.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    class HttpDataSourceException extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;

        /**
         * The stub ignores dataSpec and type here and in the other constructors; the library keeps
         * both as public fields.
         */
        public HttpDataSourceException(String message, DataSpec dataSpec, int type) {
            super(message);
        }

        public HttpDataSourceException(IOException cause, DataSpec dataSpec, int type) {
            super(cause);
        }

        public HttpDataSourceException(String message, IOException cause, DataSpec dataSpec, int type) {
            super(message, cause);
        }
    }

    final class InvalidContentTypeException extends HttpDataSourceException {
        public InvalidContentTypeException(String contentType, DataSpec dataSpec) {
            super("Invalid content type: " + contentType, dataSpec, TYPE_OPEN);
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        /**
         * responseCode and headerFields are dropped, though the library's exception exposes them
         * as fields.
         */
        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields, DataSpec dataSpec) {
            super("Response code: " + responseCode, dataSpec, TYPE_OPEN);
        }
    }

    @Override
    long open(DataSpec dataSpec) throws HttpDataSourceException;

    @Override
    int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException;

    @Override
    void close() throws HttpDataSourceException;
}
