package start;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import standin.sdkserver.SdkServer;

/**
 * Points the program at this machine before the first test starts it (surefire's listener, see
 * pom.xml): the analytics SDK's server stand-in under sdk.server.url, and a trust store holding the
 * certificate of the stream stand-in's TLS key (javax.net.ssl.trustStore). Both must be set before
 * anything in the JVM uses TLS, since the security provider keeps the first default trust it builds.
 */
public class TestMachine extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        setUp();
    }

    /** Sets both once per JVM (system properties, so every class loader sees them); gives the key store (PKCS12, "changeit"). */
    public static synchronized File setUp() throws Exception {
        if (System.getProperty("sdk.server.url") == null) {
            System.setProperty("sdk.server.url", SdkServer.start(0, new JSONObject()).url());
        }
        String made = System.getProperty("stream.tls.keystore");
        if (made != null) return new File(made);
        File dir = Files.createTempDirectory("stream-tls").toFile();
        File ks = new File(dir, "server.p12");
        File cert = new File(dir, "server.cer");
        File trust = new File(dir, "trust.p12");
        keytool("-genkeypair", "-alias", "stream", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
            "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
            "-storepass", "changeit", "-keypass", "changeit");
        keytool("-exportcert", "-alias", "stream", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stream", "-file", cert.getPath(), "-storetype", "PKCS12",
            "-keystore", trust.getPath(), "-storepass", "changeit");
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("stream.tls.keystore", ks.getPath());
        return ks;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) throw new IllegalStateException(out);
    }
}
