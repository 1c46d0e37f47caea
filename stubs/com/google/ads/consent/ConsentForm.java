package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

/**
 * Stand-in for the ads consent library's form: loading reports loaded at once, or failed when the
 * device has no network, and showing it
 * reports opened and asks in a plain dialog for personalised or non-personalised ads; the answer
 * comes back through the listener's closed callback.
 */
public class ConsentForm
{
    private final Builder builder;

    private ConsentForm(Builder builder)
    {
        this.builder = builder;
    }

    /** Loads the form, which needs the network. */
    public void a()
    {
        NetworkInfo network = ((ConnectivityManager) builder.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            builder.listener.a("The form could not be loaded: no network.");
        else
            builder.listener.a();
    }

    /** Shows the form. */
    public void b()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ads")
                .setMessage("May ads be chosen for you from what you do? " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized)
            dialog.setPositiveButton("Personalised ads", answer(ConsentStatus.PERSONALIZED));
        if (builder.nonPersonalized)
            dialog.setNegativeButton("Non-personalised ads", answer(ConsentStatus.NON_PERSONALIZED));
        dialog.show();
        builder.listener.b();
    }

    private DialogInterface.OnClickListener answer(final ConsentStatus status)
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                builder.listener.a(status, false);
            }
        };
    }

    public static class Builder
    {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {};
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl)
        {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder a(ConsentFormListener listener)
        {
            this.listener = listener;
            return this;
        }

        /** Offers personalised ads. */
        public Builder a()
        {
            personalized = true;
            return this;
        }

        /** Offers non-personalised ads. */
        public Builder b()
        {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm c()
        {
            return new ConsentForm(this);
        }
    }
}
