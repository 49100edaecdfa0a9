package adserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the ad server, its CDN, its tracking and its client-log endpoint, for tests and
 * the example host app (not product code). It listens on 127.0.0.1 ports 80 (http) and 443
 * (https, certificate stubs/adserver.p12); stubs/hosts maps the SDK's host names here. It answers
 * any host name:
 * - the ad list, .../cgi-bin/conad_sdk.fcgi/{media}/{slot} or .../conad.fcgi/{media}/{slot}?xml=json;
 * - VAST, .../cgi-bin/conad.fcgi/{media}/{slot}${uuid}?xml=vast, one Ad a campaign, Ad id -1 for none;
 * - creatives /v/{file} (stubs/creatives), buttons /button/{file} (stubs/button), the end card
 *   /card/... (stubs/endcard.html), and 200 with no body for anything else (tracking, logs).
 * Campaigns come from stubs/campaigns.tsv. Every request is recorded for a run to read.
 * A small socket server: the JDK's HttpServer refuses the '|' that the SDK sends in cat2.
 */
public class AdServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] TRACKING = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};
    private static final String[] EXTENSIONS = {"ClickProgress", "VideoClick", "EndcardProgress", "Imp", "Click", "Complete"};
    private static AdServer sServer;

    /** One recorded request. */
    public static class Request {
        public final String method;
        public final String host;
        public final String uri;
        public final String body;
        /** Whether it came over https. */
        public final boolean secure;

        Request(String method, String host, String uri, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.uri = uri;
            this.body = body;
            this.secure = secure;
        }

        @Override
        public String toString() {
            return method + " " + host + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File mRoot;
    private final List<String[]> mCampaigns = new ArrayList<>();
    private final List<Request> mRequests = new ArrayList<>();

    private AdServer(File root) throws IOException {
        mRoot = root;
        for (String line : Files.readAllLines(new File(root, "campaigns.tsv").toPath())) {
            if (!line.startsWith("#") && !line.trim().isEmpty())
                mCampaigns.add(line.split("\t"));
        }
    }

    /** Starts the stand-in once per process; stubs.dir names the stubs folder. */
    public static synchronized AdServer start() throws Exception {
        if (sServer == null) {
            AdServer server = new AdServer(new File(System.getProperty("stubs.dir", "../stubs")));
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(server.mRoot, "adserver.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.accept(new ServerSocket(80, 50, local));
            server.accept(ssl.getServerSocketFactory().createServerSocket(443, 50, local));
            sServer = server;
        }
        return sServer;
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The recorded requests whose path and query contain the text. */
    public List<Request> requests(String text) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.uri.contains(text))
                found.add(request);
        }
        return found;
    }

    public void clearRequests() {
        synchronized (mRequests) {
            mRequests.clear();
        }
    }

    private void accept(final ServerSocket socket) {
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adserver-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            String host = "";
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                String name = header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.ROOT);
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equals("host"))
                    host = value.split(":")[0];
                else if (name.equals("content-length"))
                    length = Integer.parseInt(value);
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String uri = requestLine[1];
            synchronized (mRequests) {
                mRequests.add(new Request(requestLine[0], host, uri, body, socket instanceof SSLSocket));
            }
            respond(socket.getOutputStream(), requestLine[0], uri);
        } catch (Exception e) {
            // A client that went away; nothing to answer.
        }
    }

    private void respond(OutputStream out, String method, String uri) throws IOException {
        String path = uri.split("\\?")[0];
        String query = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : "";
        String type = "text/plain";
        byte[] content = new byte[0];
        File file = null;
        int status = 200;

        if (path.contains(".fcgi/")) {
            String[] codes = path.substring(path.indexOf(".fcgi/") + 6).split("/");
            String slot = codes.length > 1 ? codes[1].split("\\$")[0] : "";
            List<String[]> campaigns = campaigns(codes[0], slot);
            if (query.contains("xml=vast")) {
                type = "text/xml";
                content = vast(campaigns).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "application/json";
                content = adList(campaigns).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/v/")) {
            file = new File(mRoot, "creatives/" + new File(path).getName());
        } else if (path.startsWith("/button/")) {
            file = new File(mRoot, "button/" + new File(path).getName());
            type = "image/png";
        } else if (path.startsWith("/card/")) {
            file = new File(mRoot, "endcard.html");
            type = "text/html";
        }

        String lastModified = "";
        if (file != null) {
            if (file.isFile()) {
                content = Files.readAllBytes(file.toPath());
                SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                http.setTimeZone(TimeZone.getTimeZone("GMT"));
                lastModified = "Last-Modified: " + http.format(new Date(file.lastModified())) + "\r\n";
            } else {
                status = 404;
            }
        }

        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + content.length + "\r\n"
                + lastModified
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!method.equals("HEAD"))
            out.write(content);
        out.flush();
    }

    private List<String[]> campaigns(String media, String slot) {
        List<String[]> found = new ArrayList<>();
        for (String[] campaign : mCampaigns) {
            if (campaign[0].equals(media) && campaign[1].equals(slot))
                found.add(campaign);
        }
        return found;
    }

    private static String creativeUrl(String[] campaign) {
        return "https://cdn.adserver.example/v/" + campaign[3];
    }

    private static String trackingUrl(String[] campaign, String event) {
        return "http://trk.adnetwork.example/t/" + campaign[2] + "/" + event;
    }

    private static String adList(List<String[]> campaigns) {
        StringBuilder json = new StringBuilder("{\"adverts\":[");
        for (int i = 0; i < campaigns.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"sources\":[{\"value\":\"").append(creativeUrl(campaigns.get(i))).append("\"}]}");
        }
        return json.append("]}").toString();
    }

    private static String vast(List<String[]> campaigns) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\">");
        if (campaigns.isEmpty())
            xml.append("<Ad id=\"-1\"></Ad>");
        for (String[] c : campaigns) {
            xml.append("<Ad id=\"").append(c[2]).append("\"><InLine>")
                    .append(cdata("Impression", "", trackingUrl(c, "impression")))
                    .append("<Creatives><Creative><Linear>")
                    .append(cdata("Duration", "", c[4]))
                    .append("<TrackingEvents>");
            for (String event : TRACKING) {
                xml.append(cdata("Tracking", " event=\"" + event + "\"", trackingUrl(c, event)));
            }
            xml.append("</TrackingEvents><MediaFiles>")
                    .append(cdata("MediaFile", " type=\"video/mp4\"", creativeUrl(c)))
                    .append("</MediaFiles></Linear></Creative></Creatives><Extensions>")
                    .append(extension("ETC", c[9]))
                    .append(extension("ClickType", c[7].equals("-") ? "" : c[7]))
                    .append(extension("ClickThrough", c[8]))
                    .append(extension("SkipUse", c[6]))
                    .append(extension("EndcardUse", String.valueOf(!c[7].equals("-"))))
                    .append(extension("Frequency1", c[5].equals("-") ? "" : dates(c[5])));
            for (String type : EXTENSIONS) {
                xml.append(extension(type, trackingUrl(c, type)));
            }
            xml.append("</Extensions></InLine></Ad>");
        }
        return xml.append("</VAST>").toString();
    }

    /** TODAY-N and TODAY+N as yyyyMMdd dates. */
    private static String dates(String rule) {
        Matcher day = Pattern.compile("TODAY([-+]\\d+)").matcher(rule);
        StringBuffer out = new StringBuffer();
        while (day.find()) {
            day.appendReplacement(out, LocalDate.now().plusDays(Integer.parseInt(day.group(1))).format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        return day.appendTail(out).toString();
    }

    private static String extension(String type, String value) {
        return cdata("Extension", " type=\"" + type + "\"", value);
    }

    private static String cdata(String tag, String attributes, String value) {
        return "<" + tag + attributes + "><![CDATA[" + value + "]]></" + tag + ">";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1)
                throw new IOException("connection closed");
            if (c != '\r')
                line.write(c);
        }
        return line.toString("ISO-8859-1");
    }
}
