package app.jalviro.callbacks;

import app.squadron.kotlinutils.MailSender;

import java.util.concurrent.Callable;

import javax.mail.MessagingException;

import kotlin.Unit;
import app.database.AssetReader;
import app.squadron.App;
import app.squadron.isuzu.R;

/**
 * Callable that sends the JALVIRO request text by mail and returns Unit.
 */
public final class EmailSendTask<V> implements Callable<Object> {

    public final String message;

    public EmailSendTask(String message) {
        this.message = message;
    }

    @Override
    public Object call() throws MessagingException {
        // Runs on the calling thread, so it belongs off the main thread.
        // The account's password is a setting (servers.xml), not a literal in the code.
        MailSender mailSender = new MailSender("sender@mail.example", App.getAppContext().getString(R.string.smtp_password));
        String subject = "Заявка на поминутное КАСКО";
        String body = this.message;
        String recipient = "requests@insurer.example";
        String sender = "sender@mail.example";
        // Test mode changes only the recipient; the sender and subject stay the same.
        if (AssetReader.isTestMode()) {
            recipient = "tester@mail.example";
        }
        // Any MessagingException from sending is passed on to the caller.
        mailSender.sendMail(subject, body, sender, recipient);
        return Unit.INSTANCE;
    }
}
