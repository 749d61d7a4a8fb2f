/*
 * Runs a local HTTP server on a free loopback port and drives two OkHttp-backed adapters against
 * it: a Retrofit 1 client and a Picasso downloader. startServer builds a fresh server before each
 * test and records its base URL, and stopServer shuts it down afterwards. The echo handler builds
 * its answer from the request, so the assertions show that both the header and the body travelled.
 * The image handler's status depends only on whether the request has a query string.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import app.okhttp.retrofit.OkHttpRetrofitClient;
import app.picasso.downloader.OkHttpDownloader;

import com.squareup.picasso.Downloader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class OkHttpAdaptersTest {
    interface EchoService {
        @POST("/echo")
        retrofit.client.Response echo(@Header("X-Name") String name, @Body TypedString body);
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port. The chosen port is read back into base once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The echo body is the X-Name header, a colon and the request body decoded as UTF-8.
            // For example, header x and body hello give x:hello.
            byte[] body = (exchange.getRequestHeaders().getFirst("X-Name") + ":"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The Retrofit test checks that this 201 status and the text/plain type arrive
            // unchanged. The length is the exact byte count of body.
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/image.png", exchange -> {
            // Any query string, such as ?missing, turns the answer into a 404 with the same
            // three-byte body.
            boolean found = exchange.getRequestURI().getQuery() == null;
            byte[] body = "PNG".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8. transferTo leaves the stream open.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void retrofitRequestsTravelOverOkHttpWithTheirHeadersAndBody() throws IOException {
        EchoService service = new RestAdapter.Builder().setEndpoint(base)
                .setClient(new OkHttpRetrofitClient(new OkHttpClient())).build()
                .create(EchoService.class);
        retrofit.client.Response response = service.echo("ada", new TypedString("hello"));
        assertEquals(201, response.getStatus());
        // The response URL is the endpoint followed by the @POST path.
        assertEquals(base + "/echo", response.getUrl());
        assertEquals("text/plain", response.getBody().mimeType());
        assertEquals("ada:hello", read(response.getBody().in()));
    }

    @Test
    public void theDownloaderHandsOnTheBodyOrFailsWithTheResponseCode() throws IOException {
        Downloader downloader = new OkHttpDownloader(RuntimeEnvironment.getApplication());
        Downloader.Response response = downloader.load(Uri.parse(base + "/image.png"), 0);
        // 3 is the byte length of the string PNG that the server sends.
        assertEquals(3, response.getContentLength());
        assertEquals("PNG", read(response.getInputStream()));
        try {
            // With the query string the server answers 404, so load must throw
            // Downloader.ResponseException. Reaching fail() means it returned normally instead.
            downloader.load(Uri.parse(base + "/image.png?missing"), 0);
            fail();
        } catch (Downloader.ResponseException e) {
            // The message holds the numeric code followed by the reason phrase.
            assertEquals("404 Not Found", e.getMessage());
        }
    }
}
