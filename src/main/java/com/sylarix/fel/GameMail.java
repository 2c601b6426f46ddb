package com.sylarix.fel;

import android.app.Activity;
import android.content.Intent;

public class GameMail {

    private String recipient;
    private String subject;
    private CharSequence body;

    /**
     * Null leaves the mail without a recipient.
     */
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * A Spanned body keeps its HTML formatting, a String is sent as it is.
     */
    public void setBody(CharSequence body) {
        this.body = body;
    }

    public void send(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        if (recipient != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
