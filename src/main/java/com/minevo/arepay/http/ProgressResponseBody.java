/*
 * Sits between OkHttp and whoever reads a response body. Every read goes through a forwarding
 * source that adds up the bytes and calls listener.onResponseProgress with the running total, the
 * declared length and whether the end was reached. Content type and length come from the wrapped
 * body unchanged.
 */
package com.minevo.arepay.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and reports to the listener how much of it has been read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final HttpUtils.HttpListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, HttpUtils.HttpListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is wrapped once and cached, so repeated source() calls share one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // At the end of the stream read returns -1, which is not added, so the final
                    // callback repeats the total with done true. The length argument is -1 when
                    // the server declared none.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    listener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
