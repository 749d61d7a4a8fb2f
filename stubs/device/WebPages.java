/*
 * Part of the phone's stand-in: what a phone's web view does with a page that Robolectric's web
 * view only records. A page loaded with loadDataWithBaseURL gets a small document (its body's
 * elements, their attributes and text, and click handlers), the scripts it names from the app's
 * assets run on it with Rhino, window.onload runs, and each "javascript:" URL loaded later runs
 * in the same page. The objects added with addJavascriptInterface are there under their names.
 * screen shows a page's elements that have an id (id, "web", text) and its text; tap reaches an
 * element by its id or text and clicks it.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the pages that Robolectric's web views were given in a small Rhino document. A new
 * loadDataWithBaseURL rebuilds the page, and each later "javascript:" URL runs in that page's
 * scope, which text, describe and tap read or click. Unlike a phone's web view, it does no layout,
 * styling or fetching: only scripts named by src that are found in the app's assets run, and a
 * style is just an empty object.
 */
final class WebPages {
    /** The document: elements with attributes, children, text, class names and click handlers. */
    private static final String DOCUMENT = """
            function Element(tag, attributes) {
                this.tagName = tag.toUpperCase(); this.attributes = attributes || {}; this.childNodes = [];
                this.parentNode = null; this.listeners = []; this.onclick = null; this.style = {};
                this.id = this.attributes.id || ""; this.className = this.attributes["class"] || "";
            }
            Element.prototype.getAttribute = function (name) {
                return name == "id" ? this.id : name == "class" ? this.className
                    : this.attributes.hasOwnProperty(name) ? this.attributes[name] : null;
            };
            Element.prototype.setAttribute = function (name, value) {
                if (name == "id") { this.id = String(value); } else if (name == "class") { this.className = String(value); }
                else { this.attributes[name] = String(value); }
            };
            Element.prototype.appendChild = function (child) { child.parentNode = this; this.childNodes.push(child); return child; };
            Element.prototype.addEventListener = function (type, listener) { if (type == "click") { this.listeners.push(listener); } };
            Element.prototype.click = function () {
                var event = { target: this, preventDefault: function () {}, stopPropagation: function () {} };
                for (var node = this; node; node = node.parentNode) {
                    if (node.onclick) { node.onclick.call(node, event); }
                    for (var i = 0; i < node.listeners.length; i++) { node.listeners[i].call(node, event); }
                }
            };
            Element.prototype.clickable = function () {
                for (var node = this; node; node = node.parentNode) {
                    if (node.onclick || node.listeners.length > 0) { return true; }
                }
                return false;
            };
            Object.defineProperty(Element.prototype, "textContent", {
                get: function () {
                    var text = "";
                    for (var i = 0; i < this.childNodes.length; i++) {
                        var child = this.childNodes[i];
                        text += typeof child == "string" ? child : child.textContent;
                    }
                    return text;
                },
                set: function (value) { this.childNodes = [String(value)]; }
            });
            Object.defineProperty(Element.prototype, "innerText", {
                get: function () { return this.textContent; }, set: function (value) { this.textContent = value; }
            });
            Object.defineProperty(Element.prototype, "children", {
                get: function () { return this.childNodes.filter(function (c) { return typeof c != "string"; }); }
            });
            Element.prototype.all = function (into) {
                var children = this.children;
                for (var i = 0; i < children.length; i++) { into.push(children[i]); children[i].all(into); }
                return into;
            };
            Element.prototype.getElementsByClassName = function (name) {
                return this.all([]).filter(function (e) { return (" " + e.className + " ").indexOf(" " + name + " ") >= 0; });
            };
            Element.prototype.getElementsByTagName = function (tag) {
                return this.all([]).filter(function (e) { return e.tagName == tag.toUpperCase(); });
            };
            Element.prototype.querySelectorAll = function (selector) {
                return selector.charAt(0) == "." ? this.getElementsByClassName(selector.substring(1))
                    : selector.charAt(0) == "#" ? this.all([]).filter(function (e) { return e.id == selector.substring(1); })
                    : this.getElementsByTagName(selector);
            };
            Element.prototype.querySelector = function (selector) { return this.querySelectorAll(selector)[0] || null; };
            var document = new Element("#document");
            document.body = new Element("body");
            document.appendChild(document.body);
            document.getElementById = function (id) { return this.querySelector("#" + id); };
            document.createElement = function (tag) { return new Element(tag); };
            document.createTextNode = function (text) { return String(text); };
            var window = this;
            window.document = document;
            var console = { log: function () {}, error: function () {} };
            """;

    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*src=\"([^\"]+)\"");
    private static final Pattern BODY = Pattern.compile("(?s)<body[^>]*>(.*)</body>");
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*?)(/?)>|([^<]+)");
    /**
     * Only double-quoted attributes are read, so a single-quoted or bare attribute is dropped,
     * where a browser's HTML parser keeps it.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:-]+)=\"([^\"]*)\"");

    private static final class Page {
        Object load;
        String url;
        Scriptable scope;
    }

    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /** Runs what the web views of these windows were given since the last time. */
    void run(List<View> roots) {
        for (WebView webView : webViews(roots)) {
            ShadowWebView shadow = shadowOf(webView);
            Page page = pages.computeIfAbsent(webView, w -> new Page());
            Object load = shadow.getLastLoadDataWithBaseURL();
            if (load != null && load != page.load) {
                page.load = load;
                page.url = shadow.getLastLoadedUrl();
                open(webView, page, shadow.getLastLoadDataWithBaseURL().data);
            }
            String url = shadow.getLastLoadedUrl();
            if (url != null && url != page.url) {
                page.url = url;
                if (url.startsWith("javascript:") && page.scope != null) {
                    evaluate(page, url.substring("javascript:".length()), "javascript: URL");
                }
            }
        }
    }

    /** The text of the page as its scripts left it, or null for a page that runs no script here. */
    String text(WebView webView) {
        Page page = pages.get(webView);
        return page == null || page.scope == null ? null
                : String.valueOf(evaluate(page, "document.body.textContent", "screen")).trim();
    }

    /** Each element of the page with an id, under the web view. */
    void describe(WebView webView, int depth, StringBuilder out) {
        Page page = pages.get(webView);
        if (page == null || page.scope == null) {
            return;
        }
        NativeArray elements = (NativeArray) evaluate(page,
                "document.body.all([]).filter(function (e) { return e.id != ''; })"
                        + ".map(function (e) { return e.id + ' web \"' + e.textContent + '\"'; })", "screen");
        for (Object element : elements) {
            out.append("  ".repeat(depth)).append(element).append('\n');
        }
    }

    /** Clicks the clickable element of a shown page whose id or text is target. */
    boolean tap(List<View> roots, String target) {
        for (WebView webView : webViews(roots)) {
            Page page = pages.get(webView);
            if (page == null || page.scope == null || !webView.isShown()) {
                continue;
            }
            ScriptableObject.putProperty(page.scope, "__target", target);
            // e.click() runs each onclick and click listener from the element up to the document.
            // Its event's stopPropagation and preventDefault do nothing here, unlike in a browser,
            // so an ancestor's handlers always run too.
            Object found = evaluate(page, "(function () { var all = document.body.all([]);"
                    + " for (var i = 0; i < all.length; i++) { var e = all[i];"
                    + " if ((e.id == __target || e.textContent.trim().toLowerCase() == __target.toLowerCase()) && e.clickable()) {"
                    + " e.click(); return true; } } return false; })()", "tap");
            if (Boolean.TRUE.equals(found)) {
                return true;
            }
        }
        return false;
    }

    private void open(WebView webView, Page page, String html) {
        Context context = Context.enter();
        try {
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
            page.scope = context.initStandardObjects();
            context.evaluateString(page.scope, DOCUMENT, "document", 1, null);
            // Only an object added under the name "Android" reaches the page, while a phone's web
            // view exposes every name given to addJavascriptInterface.
            for (String name : new String[]{"Android"}) {
                Object bridge = shadowOf(webView).getJavascriptInterface(name);
                if (bridge != null) {
                    ScriptableObject.putProperty(page.scope, name, Context.javaToJS(bridge, page.scope));
                }
            }
        } finally {
            Context.exit();
        }
        Matcher body = BODY.matcher(html);
        build(page, body.find() ? body.group(1) : html);
        Matcher script = SCRIPT.matcher(html);
        while (script.find()) {
            try (InputStream in = webView.getContext().getAssets().open(script.group(1))) {
                evaluate(page, new String(in.readAllBytes(), StandardCharsets.UTF_8), script.group(1));
            } catch (IOException e) {
                System.out.println("(the page's script " + script.group(1) + " is missing: " + e.getMessage() + ")");
            }
        }
        evaluate(page, "if (typeof window.onload == 'function') { window.onload(); }", "onload");
    }

    /** Builds the body's elements from its HTML. */
    private void build(Page page, String html) {
        StringBuilder calls = new StringBuilder("(function () { var node = document.body;");
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            if (tag.group(5) != null) {
                calls.append("node.appendChild(").append(quote(unescape(tag.group(5)))).append(");");
            } else if (tag.group(1).isEmpty()) {
                StringBuilder attributes = new StringBuilder("{");
                Matcher attribute = ATTRIBUTE.matcher(tag.group(3));
                while (attribute.find()) {
                    attributes.append(quote(attribute.group(1))).append(':').append(quote(unescape(attribute.group(2)))).append(',');
                }
                attributes.append('}');
                // A trailing slash closes any element here, but HTML parsers ignore it on elements
                // that are not void, such as div. Only the six listed tags are treated as void
                // without it.
                boolean empty = !tag.group(4).isEmpty() || tag.group(2).matches("(?i)br|img|input|meta|link|hr");
                calls.append(empty ? "node.appendChild(new Element(" : "node = node.appendChild(new Element(")
                        .append(quote(tag.group(2))).append(',').append(attributes).append("));");
            } else {
                calls.append("node = node.parentNode || node;");
            }
        }
        evaluate(page, calls.append("})()").toString(), "body");
    }

    private static Object evaluate(Page page, String script, String name) {
        Context context = Context.enter();
        try {
            context.setOptimizationLevel(-1);
            context.setLanguageVersion(Context.VERSION_ES6);
            Object result = context.evaluateString(page.scope, script, name, 1, null);
            return result instanceof org.mozilla.javascript.Wrapper ? ((org.mozilla.javascript.Wrapper) result).unwrap() : result;
        } catch (WrappedException e) {
            // The app's own code failed when the page called it: the app fails as on a phone.
            Throwable cause = e.getWrappedException();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (org.mozilla.javascript.RhinoException e) {
            // A script error is logged by the web view; the app goes on.
            System.out.println("(web page script error in " + name + ": " + e.getMessage() + ")");
            return null;
        } finally {
            Context.exit();
        }
    }

    private static List<WebView> webViews(List<View> roots) {
        List<WebView> found = new ArrayList<>();
        for (View root : roots) {
            collect(root, found);
        }
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
