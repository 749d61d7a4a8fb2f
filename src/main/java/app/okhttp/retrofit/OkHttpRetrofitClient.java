package app.okhttp.retrofit;

import j.a0;
import j.b0;
import j.c0;
import j.d0;
import j.e_2;
import j.s;
import j.v;
import j.x;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import k.g_2;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class OkHttpRetrofitClient implements Client {

    private final e_2.a client;


    public OkHttpRetrofitClient(x okClient) {
        this((e_2.a) okClient);
    }

    public OkHttpRetrofitClient(e_2.a callFactory) {
        // A null factory is rejected at construction, not at the first request.
        if (callFactory != null) {
            this.client = callFactory;
            return;
        }
        throw new NullPointerException("client == null");
    }

    @Override
    // retrofit.client.Client
    public Response execute(Request request) throws IOException {
        return toRetrofitResponse(this.client.a(toOkRequest(request)).execute());
    }

    static a0 toOkRequest(Request request) {
        a0.a builder = new a0.a();
        builder.b(request.getUrl());
        builder.a(request.getMethod(), toRequestBody(request.getBody()));
        List<Header> headers = request.getHeaders();
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            String value = header.getValue();
            // Null header values are sent as empty strings, so every header name is kept.
            if (value == null) {
                value = "";
            }
            builder.a(header.getName(), value);
        }
        return builder.a();
    }

    static Response toRetrofitResponse(c0 response) {
        return new Response(response.I().g().toString(), response.d(), response.h(), toHeaders(response.f()), toTypedInput(response.a()));
    }

    private static b0 toRequestBody(final TypedOutput typedOutput) {
        if (typedOutput == null) {
            // No TypedOutput means the method is sent without a body.
            return null;
        }
        // The media type is parsed once and returned on every later call.
        final v mediaType = v.b(typedOutput.mimeType());
        return new b0() {
            @Override
            // j.b0
            public long a() {
                return typedOutput.length();
            }


            @Override
            // j.b0
            public void a(g_2 sink) throws IOException {
                typedOutput.writeTo(sink.s());
            }

            @Override
            // j.b0
            public v b() {
                return mediaType;
            }

        };
    }

    private static TypedInput toTypedInput(final d0 body) {
        // A body that reports length zero becomes a null TypedInput, so Retrofit sees no body.
        if (body.c() == 0) {
            return null;
        }
        return new TypedInput() {
            @Override
            // retrofit.mime.TypedInput
            public InputStream in() throws IOException {
                return body.a();
            }

            @Override
            // retrofit.mime.TypedInput
            public long length() {
                return body.c();
            }

            @Override
            // retrofit.mime.TypedInput
            public String mimeType() {
                v contentType = body.d();
                // With no content type, the mime type is null rather than a string.
                if (contentType == null) {
                    return null;
                }
                return contentType.toString();
            }

        };
    }

    private static List<Header> toHeaders(s headers) {
        // Headers are copied by index in order, so repeated names stay separate entries.
        int size = headers.b();
        List<Header> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new Header(headers.a(i), headers.b(i)));
        }
        return list;
    }
}
