package stubs.mca;

import by.teltavik.gandlyarok.net.api.BuildConfig;

import com.sun.net.httpserver.HttpServer;

import org.simpleframework.xml.core.Persister;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import stubs.cards.Tlv;

/**
 * Stand-in for the processing server the app talks MCA to (replaces the real processing centre),
 * on loopback. Frames are a 4-byte big-endian length and a payload (marker byte, simple-xml
 * &lt;MCA&gt;); plain TCP on the init port, TLS 1.2 with a client certificate required on the port it
 * hands out in HostAddr; every answer is computed from the request and the stand-in's state (see
 * McaProcessor). Also a plain HTTP endpoint for deep-link callback URLs, which prints what it
 * receives and answers 200.
 * <p>
 * Settings (system properties, read when used unless marked "at start"):
 * <ul>
 * <li>mca.initPort (at start): plain TCP port, default net.api BuildConfig.port (8507)</li>
 * <li>mca.host (at start): host name handed out in HostAddr, default mca.service.example</li>
 * <li>mca.tlsPort (at start): TLS port handed out in HostAddr, default 8508</li>
 * <li>mca.callbackHost (at start): host name of {@link #callbackUrl()}, default callback.service.example</li>
 * <li>mca.httpPort (at start): callback HTTP port, default 8580</li>
 * <li>mca.dataFile (at start): file of transactions to load (format in Trn), default none</li>
 * <li>mca.certDays: days a client certificate is valid, default 365 (30 or fewer brings the app's renewal)</li>
 * <li>mca.deviceType: DEVICE_TYPE of every contract, default Vi218Cless (vi218, Reut, Vi218Cless,
 * spm2, ReutSPm2); mca.deviceType.&lt;contract&gt; for one contract</li>
 * <li>mca.serialNumber: SERIAL_NUMBER, default "SN" and the digits of the SourceId</li>
 * <li>mca.sellerName, mca.sellerInfo: SELLER_NAME, SELLER_INFO, default from contract and SourceId</li>
 * <li>mca.minAmount, mca.maxAmount: amount limits in minor units, default 10 and 100000; McaAuthRq
 * outside them is declined</li>
 * <li>mca.defaultAmount: DEFAULT_AMOUNT, default not sent</li>
 * <li>mca.returnEnabled: RETURN_ENABLED, default 1 (returns declined otherwise)</li>
 * <li>mca.allowNoPhone: ALLOW_NO_PHONE, default 1</li>
 * <li>mca.permissions: DEVICE_PERMISSIONS (P pin for stripe, S chip, C contactless), default PSC</li>
 * <li>mca.currency: base currency code (BYN, USD, EUR, RUB), default BYN; mca.country: EMV country, default 112</li>
 * <li>mca.cardRanges: card ranges "BIN:FLAGS,...", default 220070:F,627777:M</li>
 * <li>mca.confirmType: ConfirmType of approvals, None or CustConfirm, default None</li>
 * <li>mca.authMillis: how long an authorization takes, default 1000</li>
 * <li>mca.firmwareVersion: firmware the server offers (ConfigOrderList UpdateApp when the reader
 * reports another), default Vi218_1.5.7; mca.firmwareSize: its image size in bytes, default 8192</li>
 * </ul>
 */
public final class McaServer {

    private static McaServer running;

    final String host;
    final int initPort, tlsPort, httpPort;
    private final String callbackHost;
    private final McaProcessor processor;
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());
    private ServerSocket initSocket;
    private SSLServerSocket tlsSocket;
    private HttpServer http;
    private volatile boolean stopped;

    /** Starts the server once; later calls return the running instance. */
    public static synchronized McaServer start() {
        // a port of a server stopped just before, or of a connection that used it, may come free a moment later
        long until = System.currentTimeMillis() + 30000;
        while (running == null) {
            McaServer s = new McaServer();
            try {
                s.open();
                running = s;
            } catch (Exception e) {
                s.close();
                if (!(e instanceof BindException) || System.currentTimeMillis() > until) {
                    throw new IllegalStateException("MCA stand-in did not start: " + e, e);
                }
                log("waiting for a port: " + e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException("MCA stand-in did not start: " + e, e);
                }
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private McaServer() {
        host = setting("host", "mca.service.example");
        initPort = Integer.parseInt(setting("initPort", String.valueOf(BuildConfig.port)));
        tlsPort = Integer.parseInt(setting("tlsPort", "8508"));
        callbackHost = setting("callbackHost", "callback.service.example");
        httpPort = Integer.parseInt(setting("httpPort", "8580"));
        List<Trn> loaded = new ArrayList<Trn>();
        String dataFile = setting("dataFile", null);
        if (dataFile != null) {
            try {
                loaded = new Persister().read(Trn.File.class, new File(dataFile)).trns;
            } catch (Exception e) {
                throw new IllegalStateException("mca.dataFile " + dataFile + " not readable", e);
            }
            log(loaded.size() + " transactions loaded from " + dataFile);
        }
        processor = new McaProcessor(this, loaded);
    }

    private void open() throws Exception {
        // the address the hosts file gives the app's init host (a loopback address of this machine)
        InetAddress loopback = InetAddress.getByName(BuildConfig.host);
        initSocket = new ServerSocket(initPort, 50, loopback);
        accept(initSocket, "init");
        tlsSocket = (SSLServerSocket) tlsContext().getServerSocketFactory().createServerSocket(tlsPort, 50, loopback);
        tlsSocket.setNeedClientAuth(true);
        tlsSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
        accept(tlsSocket, "tls");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text(body);
            callbacks.add(line);
            System.out.println("[mca] callback " + line);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        log("processing server stand-in: plain TCP " + loopback.getHostAddress() + ":" + initPort + ", TLS "
                + host + ":" + tlsPort + ", callbacks " + callbackUrl());
    }

    /** The server's own certificate, signed by the stand-in's CA; client certificates must chain to that CA. */
    private SSLContext tlsContext() throws Exception {
        char[] pw = "mca".toCharArray();
        KeyPair kp = McaCrypto.newKeyPair();
        X509Certificate ca = McaCrypto.caCert();
        X509Certificate cert = McaCrypto.issue(host, kp.getPublic(), System.currentTimeMillis(), 3650);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("mca_server", kp.getPrivate(), pw, new Certificate[]{cert, ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("mca_trust", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private void accept(final ServerSocket server, final String name) {
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    final Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s, name), "mca-" + name + "-connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    if (!stopped) log(name + " accept failed: " + e);
                }
            }
        }, "mca-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** Frames in, frames out, until the client closes the connection. */
    private void serve(Socket socket, String name) {
        connections.add(socket);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (!stopped) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                if (length < 0 || length >= 0xffffff) {
                    log(name + ": bad frame length " + length);
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                byte[] answer = processor.process(payload);
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            if (!stopped) log(name + " connection: " + e);
        } finally {
            connections.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void close() {
        stopped = true;
        try {
            if (initSocket != null) initSocket.close();
            if (tlsSocket != null) tlsSocket.close();
        } catch (IOException ignored) {
        }
        if (http != null) http.stop(0);
        synchronized (connections) {
            for (Socket s : connections) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- for the tests and the start command ----

    /** The last SMS code printed for this phone (any formatting), null if none is waiting. */
    public String smsCode(String phone) {
        String digits = phone.replaceAll("\\D", "");
        for (Terminal t : processor.terminals()) {
            if (t.phone.equals(digits) && t.smsCode != null) return t.smsCode;
        }
        return null;
    }

    public List<Terminal> terminals() {
        return processor.terminals();
    }

    /** The transactions of the terminal with this SourceId, oldest first. */
    public List<Trn> transactions(String sourceId) {
        for (Terminal t : processor.terminals()) {
            if (t.sourceId.equals(sourceId)) return processor.transactions(t);
        }
        return new ArrayList<Trn>();
    }

    /** Messages of McaCustMsgRq, each "SourceId: text". */
    public List<String> messages() {
        synchronized (processor) {
            return new ArrayList<String>(processor.messages);
        }
    }

    /** Requests to the callback endpoint, each "METHOD /path body". */
    public List<String> callbacks() {
        return new ArrayList<String>(callbacks);
    }

    /** A callback URL for deep links, on the callback endpoint. */
    public String callbackUrl() {
        return "http://" + callbackHost + ":" + httpPort + "/";
    }

    static String setting(String name, String def) {
        return System.getProperty("mca." + name, def);
    }

    static void log(String message) {
        System.out.println("[mca] " + message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String text(byte[] body) {
        for (byte b : body) {
            if ((b & 0xFF) < 0x20 && b != '\n' && b != '\r' && b != '\t') return Tlv.hex(body);
        }
        return new String(body, StandardCharsets.UTF_8);
    }
}
