/*
 * Mail stand-in: GreenMail, a served package, with SMTP over SSL on 127.0.0.1:465, where stubs/hosts
 * sends the SMTP host of Activity_Information.SendMail. While it runs, this JVM trusts GreenMail's
 * certificate (the test or start side alone: SendMail's settings stay as they are), and JavaMail's
 * shared default session is cleared, so that a send builds its own.
 */
package standin;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.mail.Session;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MailStandIn {
    public final GreenMail greenMail;
    private final SSLContext before;

    private MailStandIn() throws Exception {
        greenMail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        KeyStore keys = ((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore();
        trusted.setCertificateEntry("greenmail", keys.getCertificate("greenmail"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        before = SSLContext.getDefault();
        SSLContext.setDefault(context);
        clearSession();
    }

    public static MailStandIn start() throws Exception {
        return new MailStandIn();
    }

    public void stop() throws Exception {
        greenMail.stop();
        SSLContext.setDefault(before);
        clearSession();
    }

    private static void clearSession() throws Exception {
        Field session = Session.class.getDeclaredField("defaultSession");
        session.setAccessible(true);
        session.set(null, null);
    }
}
