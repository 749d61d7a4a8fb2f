/*
 * Adapts Retrofit 1's Client interface to OkHttp 3. execute converts the Retrofit request into an
 * OkHttp Request, runs it synchronously on the held Call.Factory, and converts the OkHttp response
 * back into a Retrofit Response. Request bodies are wrapped so the TypedOutput is written only
 * when OkHttp streams the body. Response bodies are wrapped so Retrofit reads straight from
 * OkHttp's stream. The static converters keep no state and work only on their arguments.
 */
package app.okhttp.retrofit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class OkHttpRetrofitClient implements Client {

    /**
     * Any Call.Factory produces the calls, an OkHttpClient included; the constructor guarantees it
     * is non-null.
     */
    private final Call.Factory client;


    public OkHttpRetrofitClient(OkHttpClient okClient) {
        // The cast selects the Call.Factory constructor; without it, this(okClient) would resolve
        // to this same constructor.
        this((Call.Factory) okClient);
    }

    public OkHttpRetrofitClient(Call.Factory callFactory) {
        if (callFactory != null) {
            this.client = callFactory;
            return;
        }
        throw new NullPointerException("client == null");
    }

    @Override
    // retrofit.client.Client
    public retrofit.client.Response execute(retrofit.client.Request request) throws IOException {
        // Blocks the calling thread until OkHttp returns a response, and IOExceptions from the
        // call propagate to Retrofit.
        return toRetrofitResponse(this.client.newCall(toOkRequest(request)).execute());
    }

    static Request toOkRequest(retrofit.client.Request request) {
        Request.Builder builder = new Request.Builder();
        builder.url(request.getUrl());
        // The body is null when the Retrofit request has none, and OkHttp's method check decides
        // whether that method may go without one.
        builder.method(request.getMethod(), toRequestBody(request.getBody()));
        List<Header> headers = request.getHeaders();
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            String value = header.getValue();
            // OkHttp's header builder rejects null values, so a null becomes an empty value;
            // addHeader keeps repeated names instead of replacing them.
            if (value == null) {
                value = "";
            }
            builder.addHeader(header.getName(), value);
        }
        return builder.build();
    }

    static retrofit.client.Response toRetrofitResponse(okhttp3.Response response) {
        // The URL comes from response.request(), so after OkHttp follows redirects it is the final
        // URL, not the one first requested.
        return new retrofit.client.Response(response.request().url().toString(), response.code(), response.message(), toHeaders(response.headers()), toTypedInput(response.body()));
    }

    private static RequestBody toRequestBody(final TypedOutput typedOutput) {
        if (typedOutput == null) {
            return null;
        }
        // MediaType.parse yields null for a malformed type, and the body is then sent without a
        // content type.
        final MediaType mediaType = MediaType.parse(typedOutput.mimeType());
        return new RequestBody() {
            @Override
            // okhttp3.RequestBody
            public long contentLength() {
                // OkHttp reads a length of -1 as unknown.
                return typedOutput.length();
            }


            @Override
            // okhttp3.RequestBody
            public void writeTo(BufferedSink sink) throws IOException {
                typedOutput.writeTo(sink.outputStream());
            }

            @Override
            // okhttp3.RequestBody
            public MediaType contentType() {
                return mediaType;
            }

        };
    }

    private static TypedInput toTypedInput(final ResponseBody body) {
        // Only an exact zero length drops the body; an unknown length of -1 still produces a
        // TypedInput that streams to the end.
        if (body.contentLength() == 0) {
            return null;
        }
        return new TypedInput() {
            @Override
            // retrofit.mime.TypedInput
            public InputStream in() throws IOException {
                return body.byteStream();
            }

            @Override
            // retrofit.mime.TypedInput
            public long length() {
                return body.contentLength();
            }

            @Override
            // retrofit.mime.TypedInput
            public String mimeType() {
                MediaType contentType = body.contentType();
                if (contentType == null) {
                    return null;
                }
                return contentType.toString();
            }

        };
    }

    private static List<Header> toHeaders(Headers headers) {
        // Name and value pairs are copied in order, and repeated names stay as separate entries.
        int size = headers.size();
        List<Header> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Header(headers.name(i), headers.value(i)));
        }
        return list;
    }
}
