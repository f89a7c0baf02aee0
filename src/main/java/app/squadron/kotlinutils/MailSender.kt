package app.squadron.kotlinutils

import app.squadron.App
import app.squadron.isuzu.R
import java.util.Properties

import javax.activation.DataHandler
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage
import javax.mail.util.ByteArrayDataSource

class MailSender(
    private val login: String,
    private val password: String
    ) {

    companion object {
        private const val MAIL_HOST = "SMTP.Office365.com"
    }

    private val session: Session

    init {
        val properties = Properties().apply {
            // The host is a setting (servers.xml) that points at this machine instead of MAIL_HOST.
            put("mail.smtp.host", App.getAppContext().getString(R.string.server_smtp))
            put("mail.smtp.auth", "true")
            // The port is a setting too (587 for MAIL_HOST). With STARTTLS the connection starts
            // plain and is upgraded to TLS before authenticating, where the server offers it.
            put("mail.smtp.port", App.getAppContext().getString(R.string.server_smtp_port))
            put("mail.smtp.starttls.enable", "true")
        }

        // The authenticator hands back the login and password given at construction whenever the
        // server asks for credentials.
        session = Session.getInstance(properties, object : Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(login, password)
        })
    }

    @Throws(MessagingException::class)
    fun sendMail(subject: String, body: String, sender: String, recipients: String) {
        val message = MimeMessage(session)
        // The body goes out as plain text encoded with the platform default charset.
        val dataHandler = DataHandler(ByteArrayDataSource(body.toByteArray(), "text/plain"))

        message.apply {
            setSender(InternetAddress(sender))
            setSubject(subject)
            setDataHandler(dataHandler)
            // Recipients is one comma-separated string; a malformed address makes parse throw
            // before anything is sent.
            setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients))
        }

        // Blocks until the server accepts or rejects the message, so call it off the main thread.
        Transport.send(message)
    }
}
