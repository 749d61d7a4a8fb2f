/*
 * Part of the phone's stand-in: its web browser, as far as an app's sign-in needs one. It opens
 * a page, shows its text, fields and buttons, lets the user fill the fields and press a button
 * (the form is sent as a browser sends it), follows redirects, and hands a link that is not a web
 * address back to the phone, which opens it in the app that declares it.
 */
package device;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Browser {
    private static final Pattern TAG = Pattern.compile("<(/?)(!?\\w+)([^>]*)>|([^<]+)");
    /**
     * Only double-quoted attribute values are read, so a value in single quotes or without quotes,
     * which browsers accept, is lost.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A field or a button of the page's form. */
    private static final class Control {
        String kind;
        String name;
        String value;
        String label;
    }

    private String url;
    private String title = "";
    private final List<String> texts = new ArrayList<>();
    private final List<Control> controls = new ArrayList<>();
    private String formAction;
    private String formMethod = "get";

    /** Opens the address; returns a non-web link the page led to, or null while a page shows. */
    Uri open(String address) throws IOException {
        return load(address, "GET", null);
    }

    String screen() {
        StringBuilder out = new StringBuilder("activity: browser " + url + "\n");
        out.append("  title \"").append(title).append("\"\n");
        for (String text : texts) {
            out.append("  - \"").append(text).append("\"\n");
        }
        for (Control control : controls) {
            if (control.kind.equals("hidden")) {
                continue;
            }
            out.append("  ").append(control.name).append(' ').append(control.kind);
            String shown = control.kind.equals("button") ? control.label
                    : control.value.isEmpty() ? control.label
                    : control.kind.equals("password") ? "*".repeat(control.value.length()) : control.value;
            out.append(" \"").append(shown).append("\"\n");
        }
        return out.toString();
    }

    boolean type(String name, String text) {
        for (Control control : controls) {
            if (!control.kind.equals("button") && !control.kind.equals("hidden") && control.name.equals(name)) {
                control.value = text;
                return true;
            }
        }
        return false;
    }

    boolean hasButton(String target) {
        return button(target) != null;
    }

    /** Presses the button whose label or name is target: the form goes to its address. */
    Uri tap(String target) throws IOException {
        Control pressed = button(target);
        StringBuilder form = new StringBuilder();
        for (Control control : controls) {
            // Every other control is sent, with all of the page's forms treated as one; browsers
            // send only the pressed form's fields and skip nameless fields and unchecked boxes.
            if (control.kind.equals("button") && control != pressed) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(control.name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(control.value, StandardCharsets.UTF_8));
        }
        String action = formAction == null || formAction.isEmpty() ? url : new URL(new URL(url), formAction).toString();
        if (formMethod.equalsIgnoreCase("post")) {
            return load(action, "POST", form.toString());
        }
        return load(action + (action.contains("?") ? "&" : "?") + form, "GET", null);
    }

    private Control button(String target) {
        for (Control control : controls) {
            if (control.kind.equals("button") && (target.equalsIgnoreCase(control.label) || target.equals(control.name))) {
                return control;
            }
        }
        return null;
    }

    private Uri load(String address, String method, String body) throws IOException {
        for (int redirects = 0; redirects < 10; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status / 100 == 3 && location != null) {
                Uri target = Uri.parse(location);
                if (target.getScheme() != null && !target.getScheme().startsWith("http")) {
                    // Not a web address: the phone opens it in the app that declares it.
                    return target;
                }
                address = new URL(new URL(address), location).toString();
                // Each redirect turns into a GET without a body, whereas browsers keep the method
                // and body on 307 and 308.
                method = "GET";
                body = null;
                continue;
            }
            url = address;
            parse(html);
            return null;
        }
        throw new IOException("too many redirects: " + address);
    }

    private void parse(String html) {
        title = "";
        texts.clear();
        controls.clear();
        formAction = null;
        formMethod = "get";
        Matcher parts = TAG.matcher(html);
        String open = null;
        Control button = null;
        while (parts.find()) {
            if (parts.group(4) != null) {
                String text = unescape(parts.group(4).trim());
                if (text.isEmpty()) {
                    continue;
                }
                if ("title".equals(open)) {
                    title = text;
                } else if (button != null) {
                    button.label = text;
                } else {
                    // Text in script or style elements is listed too, which a browser does not
                    // show.
                    texts.add(text);
                }
                continue;
            }
            boolean closing = !parts.group(1).isEmpty();
            String tag = parts.group(2).toLowerCase();
            if (tag.startsWith("!")) {
                continue;
            }
            Map<String, String> attributes = new LinkedHashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(parts.group(3));
            while (attribute.find()) {
                attributes.put(attribute.group(1).toLowerCase(), unescape(attribute.group(2)));
            }
            if (closing) {
                open = null;
                if (tag.equals("button")) {
                    button = null;
                }
            } else if (tag.equals("form")) {
                formAction = attributes.get("action");
                formMethod = attributes.getOrDefault("method", "get");
            } else if (tag.equals("input") || tag.equals("button")) {
                Control control = new Control();
                // Only button elements count as buttons, so an input of type submit can't be
                // tapped and is always sent with the form, unlike in a browser.
                control.kind = tag.equals("button") ? "button" : attributes.getOrDefault("type", "text");
                control.name = attributes.getOrDefault("name", "");
                control.value = attributes.getOrDefault("value", "");
                control.label = attributes.getOrDefault("placeholder", "");
                controls.add(control);
                if (tag.equals("button")) {
                    button = control;
                }
            } else {
                open = tag;
            }
        }
    }

    private static String unescape(String text) {
        // Only these four entities are decoded; numeric and other named references stay as
        // written.
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
